/*
 * Static helpers for IPv4 address conversion, UUID and integer byte packing, comma-separated int
 * lists, log and version strings, and a wipe of stored profile, certificate and key files plus
 * preferences.
 */
package app.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.RandomAccessFile;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class Utils
{
    public static boolean isEnabled(Context context)
    {
        return false;
    }

    public static String[] toStringArray(ArrayList<String> data)
    {
        String[] result = new String[data.size()];
        for(int i=0; i < data.size(); ++i)
           result[i] = data.get(i);
        return result;
    }

    public static String ipToString(InetAddress ipAddr)
    {
        byte[] addr = ipAddr.getAddress();
        return String.format(Locale.US, "%d.%d.%d.%d",
                (addr[0] & 0xFF), (addr[1] & 0xFF), (addr[2] & 0xFF), (addr[3] & 0xFF) );
    }

    public static String intToIp(int ip)
    {
        return String.format(Locale.US, "%d.%d.%d.%d",
                (ip & 0xFF), (ip >> 8 & 0xFF), (ip >> 16 & 0xFF), (ip >> 24 & 0xFF) );
    }

    public static int ipToInt(String ip)
    {
        Integer result = -1;
        try
        {
            InetAddress addr = InetAddress.getByName(ip);
            byte[] data = addr.getAddress();
            // The first address byte lands in the lowest byte, matching intToIp.
            result =  ( (0xFF & data[3]) << 24 ) |
                      ( (0xFF & data[2]) << 16 ) |
                      ( (0xFF & data[1]) << 8) |
                      (0xFF & data[0]) ;
        }
        catch (UnknownHostException ex)
        {
            return result;
        }

        return result;
    }

    public static String formatLogPrefix(String tag)
    {
        return String.format(Locale.US, "T:%d | %s| %s",
                Thread.currentThread().getId(), Thread.currentThread().getName(), tag);
    }

    public static UUID bytesToUuid(byte[] bytes)
    {
        // An empty array maps to a UUID with both halves 0; otherwise at least 16 bytes are
        // needed, read big-endian as the high then the low half.
        if(bytes.length == 0)return new UUID(0,0);
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        long high = bb.getLong();
        long low = bb.getLong();
        return new UUID(high, low);
    }

    public static byte[] uuidToBytes(UUID uuid)
    {
        long hi = uuid.getMostSignificantBits();
        long lo = uuid.getLeastSignificantBits();
        // Big-endian, most significant byte first, so bytesToUuid turns these 16 bytes back into
        // the same UUID.
        return new byte[]{

                (byte)(hi >>> 56),
                (byte)(hi >>> 48),
                (byte)(hi >>> 40),
                (byte)(hi >>> 32),
                (byte)(hi >>> 24),
                (byte)(hi >>> 16),
                (byte)(hi >>> 8),
                (byte) hi,

                (byte) (lo >>> 56),
                (byte) (lo >>> 48),
                (byte) (lo >>> 40),
                (byte) (lo >>> 32),
                (byte) (lo >>> 24),
                (byte) (lo >>> 16),
                (byte) (lo >>> 8),
                (byte) lo
        };
    }

    /**
     * Wipes the stored profiles, certificates and profile keys (overwritten with zeros, then deleted) and clears the
     * settings (AppSettings reloaded to the defaults) and the saved logon.
     */
    public static boolean remoteWipe(Context context)
    {
        try {
            // Each directory sits under the app's files directory; a missing one gives null from
            // listFiles and is skipped.
            for (String dir : new String[] { "RIOSLite/profiles", "RIOSLite/certs", "RIOSLite/keys" }) {
                File[] files = new File(context.getFilesDir(), dir).listFiles();
                if (files == null) continue;
                for (File f : files) {
                    try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                        // Each file is overwritten in place with as many zero bytes as it holds
                        // before it is deleted.
                        raf.write(new byte[(int) f.length()]);
                    }
                    f.delete();
                }
            }
            // Clearing first means loadSettings reads from emptied preferences.
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            AppSettings.loadSettings(context);
            context.getSharedPreferences("rioslock", Context.MODE_PRIVATE).edit().clear().commit();
            return true;
        } catch (Exception e) {
            // Any exception stops the wipe where it is and gives false, so later steps such as
            // clearing preferences may not have run.
            return false;
        }
    }

    public static String stackTraceToString(Throwable throwable)
    {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        throwable.printStackTrace(pw);
        return writer.toString();
    }

    public static String getVersionName(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "Version " + packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Reached only when the package manager cannot find this package.
        return "Version ???";
    }

    public static String uuidToHex(UUID uuid)
    {
        long high = uuid.getMostSignificantBits();
        long low = uuid.getLeastSignificantBits();

        // Long.toHexString prints the unsigned value without leading zeros, so each half is padded
        // to 16 digits for a fixed 32-character lowercase result; a high half of 1 becomes
        // "0000000000000001".
        return String.format("%s%s", padLeft(Long.toHexString(high), 16), padLeft(Long.toHexString(low), 16) );
    }

    public static String join(int[] ints)
    {
        // Null and empty both give "", and values are joined by commas without spaces, the form
        // parseIntArray reads back.
        if(ints == null || ints.length == 0)
            return "";

        StringBuilder result = new StringBuilder();
        for(int i=0; i < ints.length; ++i)
        {
            result.append(Integer.toString(ints[i]));
            if(i < ints.length-1)
                result.append(",");
        }
        return result.toString();
    }

    /**
     * Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intToBytes(int data)
    {
        // don't reverse these!!!!
        return new byte[] {
                (byte)(data & 0xff),
                (byte)((data >> 8) & 0xff),
                (byte)((data >> 16) & 0xff),
                (byte)((data >> 24) & 0xff)};
    }

    private static String padLeft(String bigInteger, int len)
    {
        // Strings already at or over len come back unchanged.
        if (bigInteger.length() >= len)
            return bigInteger;

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < len - bigInteger.length(); i++)
            str.append("0");
        return str + bigInteger;
    }

    public static int[] parseIntArray(String input)
    {
        if(input.length() == 0)return new int[0];

        // split drops trailing empty strings, so "," yields no elements and an empty array.
        String[] elements = input.split(",");
        if(elements.length == 0)
            return new int[0];

        int[] result = new int[elements.length];

        for(int i=0; i < elements.length; ++i)
            result[i] = Integer.parseInt(elements[i]);

        return result;
    }
}
