/*
 * Asks the local network for provisioning data over UDP. requestRspUrl() sends "RSP|phone|ip" from
 * an ephemeral port to port 5955, addressed to the Wi-Fi address with its high byte forced to
 * 0xFF. It then waits up to 3 seconds on port 5956 for one reply. doInBackground() stores the
 * reply text in response, and onPostExecute() hands it to the listener's onNameChanged() on the
 * main thread even when it is empty. Missing permissions or any failure give an empty string.
 */
package app.garteren;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.rioslite.activities.NameResultListener;

import app.log.AppLog;
import app.settings.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ProvisionDiscoveryTask extends AsyncTask<Integer, Integer, Boolean> {
    NameResultListener activity;
    String response = "";

    public ProvisionDiscoveryTask(NameResultListener activityIn) {
        activity = activityIn;
    }

    public String requestRspUrl(Context context) {
        String reply = "";
        try {
            // It returns early only when both READ_SMS and READ_PHONE_STATE are denied; either one
            // is enough to go on.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return reply;
            }

            String phoneNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();

            NetworkUtils.logNetworkInterfaces();

            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            int iWifiIp = wm.getConnectionInfo().getIpAddress();
            String ip = Utils.intToIp(iWifiIp);
            byte[] arrBytes = Utils.intToBytes(iWifiIp);

            // Goes through Utils to turn the forced-0xFF int into the byte form that InetAddress
            // needs.
            int iOpaqueIp = Utils.ipToInt(Utils.intToIp(NetworkUtils.toOpaqueArgb(iWifiIp)));
            byte[] arrBytesOpaque = Utils.intToBytes(iOpaqueIp);
            InetAddress inetOpaqueAddress = InetAddress.getByAddress(arrBytesOpaque);

            // Request sent to UDP port 5955
            String strRequestRsp = String.format("RSP|%s|%s", phoneNumber, ip);
            sendSocket = new DatagramSocket(0);
            DatagramPacket sendPacket = new DatagramPacket(
                    strRequestRsp.getBytes(),
                    strRequestRsp.length(),
                    inetOpaqueAddress,
                    5955);
            sendPacket.setLength(strRequestRsp.length());

            // Listen for the response on UDP port 5956
            byte[] rxBuff = new byte[1500];
            InetAddress inetAddress = InetAddress.getByAddress(arrBytes);
            DatagramPacket receivePacket = new DatagramPacket(rxBuff, rxBuff.length, inetAddress, 5955);
            // Binds the fixed reply port; if that port is already bound, the constructor throws
            // and the method returns an empty string.
            receiveSocket = new DatagramSocket(5956);
            receiveSocket.setSoTimeout(3000);

            sendSocket.send(sendPacket);
            // Blocks for one datagram up to the 3000 ms timeout; a timeout throws and ends in the
            // catch.
            receiveSocket.receive(receivePacket);

            String fullReply = new String(receivePacket.getData());
            // The buffer holds 1500 bytes, so the string is cut to the received length, e.g. the
            // first 40 characters of a 40-byte ASCII reply.
            reply = fullReply.substring(0, receivePacket.getLength());

            String strSuffix = String.format("%s/prov.rsp", phoneNumber);
            // Both recognised forms, a URL ending in phone/prov.rsp or a reply starting "1|OK|",
            // are only logged; any reply text is returned.
            if (reply.startsWith("http") && reply.endsWith(strSuffix)) {
                AppLog.warn("GET-RSP", "received rsp url: " + reply);
            } else if(reply.startsWith("1|OK|") ){
                AppLog.warn("GET-RSP", "received rsp response v2: " + reply);
            }
            receiveSocket.close();
            sendSocket.close();
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            if (sendSocket != null) {
                sendSocket.close();
            }
            if (receiveSocket != null) {
                receiveSocket.close();
            }
            return "";
        }
    }

    /**
     * Held as fields so the catch block can close whichever socket was opened.
     */
    DatagramSocket sendSocket, receiveSocket;

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        Thread.currentThread().setName("RSP Disovery");
        response = requestRspUrl(RIOSLiteApp.getInstance().getApplicationContext());

        // True when any reply text arrived.
        return (response.length() > 0);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        AppLog.info("RSP", "Received Response: " + response);
        activity.onNameChanged(response);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
