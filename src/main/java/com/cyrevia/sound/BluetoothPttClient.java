/*
 * Keeps a Bluetooth RFCOMM link to a paired device whose name contains "PTT" and forwards each
 * chunk of text read from it to a Handler as message 84. The run loop alternates between two modes
 * on the pttActive flag: while it is true the thread blocks reading the socket, and while it is
 * false it tries connectToDevice and waits five seconds after each failure. pttActive therefore
 * doubles as the "connected" flag, and clearing it from true also posts "+PTT=R" to the handler.
 * startClient resets the flags and starts the loop; close sets the stop flag and closes the socket
 * so a blocked read ends and the loop can see the stop request.
 */
package com.cyrevia.sound;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class BluetoothPttClient extends Thread {
    /**
     * Service UUID handed to createRfcommSocketToServiceRecord to choose which service on the
     * target device the socket connects to.
     */
    final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private String deviceAddress = "00:00:5E:00:53:01";
    /**
     * True while a connected socket is being read; every read and write goes through pttLock.
     */
    private boolean pttActive = false;
    private Object stopLock = new Object();
    private Object pttLock = new Object();
    private final Handler handler;

    BluetoothSocket socket;
    private boolean stopRequested;
    private BluetoothAdapter adapter;

    public BluetoothPttClient(Context context, Handler mHandler) {
        handler = mHandler;
    }

    /**
     * Returns false when no headset profile is connected, Bluetooth is unavailable or off, or no
     * bonded device matches; otherwise it replaces the socket and tries to connect.
     */
    private boolean connectToDevice() {
        if(!isHeadsetConnected()){
            return false;
        }

        log(String.format("Pairing Device: %s", deviceAddress));

        BluetoothDevice targetDevice = null;

        // Check if the device is paired
        Set<BluetoothDevice> pairedDevices = getBondedDevices();
        if(pairedDevices == null){
            return false;
        }

        for (BluetoothDevice device : pairedDevices) {
            boolean found = false;

            String name = device.getName();
            BluetoothClass cls = device.getBluetoothClass();
            log(String.format(Locale.US, "Device: %s, Address: %s , class: %s , Type: %d ", name, device.getAddress(), String.valueOf(cls), device.getType()));

            // Test Enumeration of All Device Services
            if (name != null && name.contains("PTT")) {
                try {
                    for(ParcelUuid uuid: device.getUuids()) {
                    }
                } catch (Exception ex) {
                    log("Error while enumerating UUIDs");
                    ex.printStackTrace();
                }

                found = true;
            }

            if(found) {
                targetDevice = device;
                break;
            }
        }

        if(targetDevice == null){
            log("Target Bluetooth device is not found.");
            return false;
        } else {
            log("Target Bluetooth device is found.");
        }

        // Closes any socket from an earlier connection before creating a new one, so a reconnect
        // does not leave the old socket open.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException closeException) {
                log("Failed to close the bluetooth socket.");
            }
        }
        socket = null;
        try {
            Log.i("TAG", "Trying to create Socket!!!!!!!!!!" );

            socket = targetDevice.createRfcommSocketToServiceRecord(sppUuid);
        } catch (IOException createRfcommException) {
            log("Failed to create RfComm socket: " + createRfcommException.toString());
            return false;
        }

        log("Created a bluetooth socket.");

        // Allows six connect attempts in all, with no pause between them: failures 1 to 5 raise
        // retryCount from 0 to 5, and the sixth failure, seen with retryCount 5, closes the socket
        // and returns false.
        int retryCount = 0;
        do {
            try{
                if(socket != null) {
                    socket.connect();
                }
                log("Connected to the bluetooth socket.");
                return true;
            } catch (IOException error) {
                if(retryCount < 5){
                    ++retryCount;
                } else {
                    log("Failed to connect: " + error.toString());
                    try {
                        socket.close();
                    } catch (IOException closeException) {
                        log("Failed to close the bluetooth socket.");
                    }
                    return false;
                }
            }
        } while(true);
    }

    /**
     * Every line read, and the release notice, reaches the handler as message 84 with the text in
     * obj.
     */
    private void sendToHandler(String s){
        Message msg = Message.obtain();
        msg.what = 84;
        msg.obj = s;
        handler.sendMessage(msg);
    }

    /**
     * Static check that is true only when an adapter exists, is enabled and reports the headset
     * profile as connected.
     */
    public static boolean isHeadsetConnected(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter == null){
            return false;
        }

        return adapter.isEnabled() && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Blocks until data arrives, reads at most 1000 bytes and turns them into a String with the
     * platform default charset. A read that returns zero or fewer bytes sends nothing and still
     * returns true; only an IOException returns false, which makes run drop back to connecting.
     */
    private boolean readFromSocket() {
        try {
            byte[] buf = new byte[1000];
            int len = socket.getInputStream().read(buf);
            if(len > 0) {
                String line = new String(buf, 0, len);
                log("RX: " + line);
                sendToHandler(line);
            }

        } catch (IOException e) {
            return false;
        }

        return true;
    }

    private void log(String s) {
        Log.i("BTSPP", s);
    }

    /// <summary>
    /// Gets the target device address that this instance is attached to.
    /// </summary>
    public String getDeviceAddress() {
        return deviceAddress;
    }

    /// <summary>
    /// Gets the set of paired devices, if available.
    /// </summary>
    public Set<BluetoothDevice> getBondedDevices() {
        // Also stores the adapter in a field; returns null when there is no adapter or Bluetooth
        // is off, which connectToDevice treats as failure.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            log("Bluetooth adapter is not available.");
            return null;
        } else {
            log("Bluetooth adapter is found.");
        }

        if (adapter.isEnabled()) {
            log("Bluetooth is enabled.");
        } else {
            log("Bluetooth is disabled. Check configuration.");
            return null;
        }

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        log("Listing Paired Devices: ");

        for (BluetoothDevice device : pairedDevices) {
            log("Paired device: " + device.getName() + " (" + device.getAddress() + ")");
        }

        return pairedDevices;
    }

    public boolean isPttActive() {
        synchronized (pttLock) {
            return pttActive;
        }
    }

    public boolean isStopRequested() {
        synchronized (stopLock) {
            return stopRequested;
        }
    }

    public void setPttActive(boolean pttActive) {
        synchronized (pttLock) {
            //Send Release Key to the Handler
            if (this.pttActive && !pttActive) {
                sendToHandler("+PTT=R");
            }
            this.pttActive = pttActive;
        }
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setStopRequested(boolean stopRequested) {
        synchronized (stopLock) {
            this.stopRequested = stopRequested;
        }
    }

    /**
     * Clears the stop flag before starting the thread so a stop request left over from close does
     * not end the new loop at once; always returns true.
     */
    public boolean startClient(String deviceAddress) {
        setDeviceAddress(deviceAddress);
        setPttActive(false);
        setStopRequested(false);
        new Thread(this).start();

        return true;
    }

    /**
     * Closing the socket can end a read blocked in readFromSocket with an IOException. Returns
     * false only when the close itself throws.
     */
    public boolean close() {
        try {
            setStopRequested(true);
            if(socket != null) {
                socket.close();
            }

        } catch (IOException closeException) {
            log("Failed to close the bluetooth socket.");
            return false;
        }

        log("Closed the bluetooth socket.");
        return true;
    }

    @Override
    public void run() {
        while (!isStopRequested()) {

            // While connected the loop only reads; a failed read clears pttActive, which sends the
            // release notice and brings the next pass to the connect branch.
            if (isPttActive()) {
                if (!readFromSocket()) {
                    setPttActive(false);
                }
                continue;
            }

            log("Establishing Connection to Bluetooth Mic Device ... ");
            if (connectToDevice()) {

                log("Successfuly established Connection to Bluetooth Mic Device.");
                setPttActive(true);
                Log.v("TAG", "Previous");

                continue;
            }

            try {
                // Connect to Device Failed... Wait Another 5 Seconds and Retry
                Thread.sleep(1000 * 5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Sends the release notice on exit if the link was still marked active when the stop was
        // seen.
        setPttActive(false);
    }



}
