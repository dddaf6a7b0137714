package com.esri.core.io;

/**
 * EsriSecurityException class. Retrieve error code and message description.
 */
public class EsriSecurityException extends Exception implements EsriErrorCode {

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Error code.
     */
    int errorCode = -1;

    /**
     * User credentials were invalid. Supply a valid username and password to access the secure service.
     */
    public static final int AUTHENTICATION_FAILED = -10001;

    /**
     * User supplied a token that was invalid or the validity of the token has expired.
     */
    public static final int TOKEN_INVALID = -10002;

    /**
     * Unable to find a token service to generate a security token. Specify a valid token service URL.
     */
    public static final int TOKEN_SERVICE_NOT_FOUND = -10003;

    /**
     * Untrusted server certificate.
     */
    public static final int UNTRUSTED_SERVER_CERTIFICATE = -10004;

    /**
     * NTLM authentication used a null domain.
     */
    public static final int NTLM_NULL_DOMAIN = -10005;

    /**
     * Client certificate is required but has not been set in the trust store.
     */
    public static final int MISSING_CLIENT_CERTIFICATE = -10006;

    /**
     * Standard HTTP authentication failure message.
     */
    public static final String HTTP_AUTHENTICATION_FAIL_MESSAGE = "Invalid or missing user credentials";

    /**
     * Standard token authentication failure message.
     */
    public static final String TOKEN_AUTHENTICATION_FAIL_MESSAGE = "Unauthorized access to a secure service";

    /**
     * Returns the error message corresponding to the error code.
     * 
     * @param code
     *        A numeric error code
     * @return A message corresponding to the numeric error code
     */
    public static String getMSG(int code) {
        // Known codes give "EsriSecurityException[code = <code> msg = <text>". For example, -10003
        // gives "EsriSecurityException[code = -10003 msg = Unable to find a token service...".
        StringBuilder sb = new StringBuilder();
        switch (code) {
        case AUTHENTICATION_FAILED:
            sb.append("EsriSecurityException[code = " + code);
            sb.append(" ");
            sb.append("msg = ");
            sb.append("User credentials were invalid. Please supply a valid username and password in order to access the secure service.");
            break;
        case TOKEN_INVALID:
            sb.append("EsriSecurityException[code = " + code);
            sb.append(" ");
            sb.append("msg = ");
            sb.append("User supplied a token that was invalid or the validity of the token has expired.");
            break;
        case TOKEN_SERVICE_NOT_FOUND:
            sb.append("EsriSecurityException[code = " + code);
            sb.append(" ");
            sb.append("msg = ");
            sb.append("Unable to find a token service to generate a security token. A valid token service URL must be specified.");
            break;
        case UNTRUSTED_SERVER_CERTIFICATE:
            sb.append("EsriSecurityException[code = " + code);
            sb.append(" ");
            sb.append("msg = ");
            sb.append("Untrusted server certificate.");
            break;
        case NTLM_NULL_DOMAIN:
            sb.append("EsriSecurityException[code = " + code);
            sb.append(" ");
            sb.append("msg = ");
            sb.append("NTLM authentication attempted with a null domain.");
            break;
        case MISSING_CLIENT_CERTIFICATE:
            sb.append("EsriSecurityException[code = " + code);
            sb.append(" ");
            sb.append("msg = ");
            sb.append("Client certificate is required but has not been set in the trust store.");
            break;
        default:
            // For an unknown code the code number does not appear in the text.
            sb.append("EsriSecurityException[Undefined error");
            break;
        }
        return sb.toString();
    }

    /**
     * Creates an EsriSecurityException object based on an error code. To find out more about an error, use
     * getCode() and getDescription() methods.
     * 
     * @param code
     *        the error code to use.
     */
    public EsriSecurityException(int code) {
        // The message is the formatted text from getMSG, so getDescription returns that text
        // rather than a bare description.
        super(getMSG(code));
        errorCode = code;
    }

    /**
     * Constructor.
     * 
     * @param e
     *        The cause of this instance of EsriSecurityException
     */
    public EsriSecurityException(Throwable e) {
        // errorCode stays -1 here. The message is taken from the cause by Throwable.
        super(e);
    }

    /**
     * Constructor.
     * 
     * @param code
     *        A numeric error code
     * @param msg
     *        An informative message
     * @param e
     *        The cause of this instance of EsriSecurityException
     */
    public EsriSecurityException(int code, String msg, Throwable e) {
        // msg is used as is; it is not formatted through getMSG.
        super(msg, e);
        errorCode = code;
    }

    /**
     * Constructor.
     * 
     * @param code
     *        A numeric error code
     * @param msg
     *        An informative message
     */
    public EsriSecurityException(int code, String msg) {
        super(msg);
        errorCode = code;
    }

    @Override
    public int getCode() {
        // Returns -1 for instances built only from a cause.
        return errorCode;
    }

    @Override
    public String getDescription() {
        return getMessage();
    }

}
