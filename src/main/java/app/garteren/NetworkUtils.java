package app.garteren;

import app.log.AppLog;
import app.settings.Utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class NetworkUtils {
    private static Pattern ipv4Pattern;
    private static  Pattern ipv6Pattern;

    static {
        try {
            // Matches a dotted IPv4 address with each part from 0 to 255, e.g. 192.168.1.20. It is
            // not anchored, so it can also match inside longer text.
            ipv4Pattern = Pattern.compile(
                    "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])",
                    Pattern.CASE_INSENSITIVE);
            // Matches only the full eight-group IPv6 form, without :: shortening.
            ipv6Pattern = Pattern.compile(
                    "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}",
                    Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {}
    }

    /**
     * Logs every network interface; always returns "0.0.0.0".
     */
    public static String logNetworkInterfaces() {
        String vpnAddr = "0.0.0.0";
        NetworkInterface intf;

        Enumeration<NetworkInterface> en;
        try {
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                intf = en.nextElement();
                AppLog.info("RIOSNET",
                        String.format("%s (%s): %s : %s : %s  %s ",
                                intf.getDisplayName(),
                                intf.getName(),
                                getFirstAddress(intf),
                                getInterfaceStatus(intf),
                                (intf.isVirtual()) ? "Virtual" : "Physical",
                                (intf.isPointToPoint()) ? "(ppp)" : "(direct)"));
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return vpnAddr;
    }

    public static String getFirstAddress(NetworkInterface  intf) {
        Enumeration<InetAddress> addrs = intf.getInetAddresses();
        if(addrs.hasMoreElements()) {
            return Utils.ipToString(addrs.nextElement());
        }
        return "0.0.0.0";
    }

    /**
     * "Disabled" means isUp() threw, not that the interface is down.
     */
    public static String getInterfaceStatus(NetworkInterface intf){
        try {
            return intf.isUp() ?  "UP" : "DOWN";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "Disabled";
    }

    /**
     * Returns the first address of a tunnel interface (or of any interface when acceptAny is set)
     * whose first three octets match lookingForAddress, else "0.0.0.0".
     */
    public static String findVpnAddress(String lookingForAddress, boolean acceptAny) {
        String vpnAddr = "0.0.0.0";
        NetworkInterface intf;

        int lookingFor = Utils.ipToInt(lookingForAddress);
        Enumeration<NetworkInterface> en;
        try {
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                intf = en.nextElement();
                AppLog.info("RIOSNET",
                        String.format("%s (%s): %s : %s : %s  %s ",
                                intf.getDisplayName(),
                                intf.getName(),
                                getFirstAddress(intf),
                                getInterfaceStatus(intf),
                                (intf.isVirtual()) ? "Virtual" : "Physical",
                                (intf.isPointToPoint()) ? "(ppp)" : "(direct)"));

                // Tunnel-style names starting with vtun, tun or vip qualify; acceptAny lets every
                // interface be checked.
                if ((intf.getName().startsWith("vtun") ||
                        intf.getName().startsWith("tun") ||
                        intf.getName().startsWith("vip")
                        || acceptAny) ) {
                    if(matchesSubnet(intf, lookingFor)) {
                        vpnAddr = getFirstAddress(intf);
                        AppLog.info("VPN", String.format("found matching VPN interface: %s ", vpnAddr));
                        // Returns on the first match, so interfaces after it are neither checked
                        // nor logged.
                        return vpnAddr;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        AppLog.info("VPN",String.format("did not find matching VPN interface, using default routes for %s", lookingForAddress));
        return vpnAddr;
    }

    /**
     * Compares only the first three bytes of the interface's first address. The low byte of
     * address is checked against the first octet, the next byte against the second and the third
     * against the third; the top byte is ignored. For address 0x0201A8C0 that means 192, 168, 1.
     * The byte casts make values above 127 compare correctly with Java's signed bytes.
     */
    public static boolean matchesSubnet(NetworkInterface intf, int address) {
        Enumeration<InetAddress> addrs = intf.getInetAddresses();
        if(addrs.hasMoreElements()) {
            byte[] octets = addrs.nextElement().getAddress();
            int oct1 = address  &255;
            int oct2 = (address >> 8) & 255;
            int oct3 = (address >> 16) & 255;

            return ((byte) oct1 == octets[0] && (byte) oct2 == octets[1] && (byte) oct3 == octets[2]) ;
        }
        return false;
    }

    /**
     * Keeps the low three bytes and sets the high byte to 0xFF, e.g. 0x1401A8C0 becomes
     * 0xFF01A8C0.
     */
    public static int toOpaqueArgb(int ipAddress) {
        return ((ipAddress & 0x00FFFFFF) | 0xFF000000);
    }
}
