/*
 * Holds the fields of a logon reply and turns its numeric result code into a readable explanation.
 * Only code is read here; the length, type, session, flags and reserved fields are left for
 * callers.
 */
package app.settings;

public class LogonResult {
    public int length;
    public int type;
    public int sessionId;

    public int flags;
    public int code;

    public int reserved1;
    public int reserved2;
    public int reserved3;
    public int reserved4;
    public int reserved5;
    public int reserved6;
    public int reserved7;

    /**
     * Codes 0 through 11 each map to a fixed text. Any other value, including a negative one,
     * keeps the default built before the switch, so code 42 gives "Unrecognized Error Code: 42".
     */
    public String getMessage() {
        String result = String.format("Unrecognized Error Code: %d", code);
        switch (code) {
            // Only code 0 reports success; every other listed code describes a reason the logon
            // was refused.
            case 0:
                result = "Logon was successfull";
                break;
            case 1:
                result = "User ID does not exist in UDB";
                break;
            case 2:
                result = "Application ID is unknown to BSCIS";
                break;
            case 3:
                result = "User Id valid, but user lacks permission to logon /(Check Password)";
                break;
            case 4:
                result = "Client requested an unsupported or invalid Client/Server Audio Codec ";
                break;
            case 5:
                result = "Login Rejected. Reason: Invalid User Group.";
                break;
            case 6:
                result = "Login Rejected. Account has time-restriction.";
                break;
            case 7:
                result = "Login Rejected. User has been Disabled.";
                break;
            case 8:
                result = "Login Rejected. User has been Deleted.";
                break;
            case 9:
                result = "Login Rejected. User Access Group Restricts this App Type";
                break;
            case 10:
                result = "Missing Client Certificate or CA is not in Server Approved CAs list. Or SSLVerifyPeer is 0-Disabled(should be 1).";
                break;
            case 11:
                result = "User Account Locked after multiple failed logon attempts.";
                break;
        }
        return result;
    }
}
