/*
 * Receives UDP datagrams on its own thread and decodes each one as an audio frame with a 17-byte
 * little-endian header, then passes the frame to the client's sendAudio. run repeats receivePacket
 * until stopped is set. stopped starts true, so it must be cleared before the thread starts or the
 * loop never runs.
 */
package app.garteren;

import app.settings.AudioFrameInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.EndianUtils;

public class PacketReceiver extends Thread {

    /**
     * Volatile so that a stop set from another thread ends the loop.
     */
    volatile boolean stopped;
    private RiosSiteClient radioInterface;
    DatagramSocket socket;

    public PacketReceiver(RiosSiteClient radioIntf) {
        new ConcurrentLinkedQueue<>();
        stopped  = true;
        radioInterface = radioIntf;
	}

    private void parseAudioBlock(byte[] bytes) {
        AudioFrameInfo  block = new AudioFrameInfo();
        block.streamId      = EndianUtils.readSwappedInteger(bytes, 0);
        int iD = EndianUtils.readSwappedInteger(bytes, 4);
        block.codec         = bytes[8];
        block.timestamp     = EndianUtils.readSwappedInteger(bytes, 9);
        block.flags         = EndianUtils.readSwappedInteger(bytes, 13);
        // The first header int holds the whole frame length, so a value of 177 gives 160 audio
        // bytes. Lengths below 17, or past the end of the buffer, drop the frame.
        int audioSize = block.streamId - 17;
        if (audioSize < 0 || audioSize > bytes.length - 17) {
            return;
        }
        block.payload = new byte[audioSize];
        System.arraycopy(bytes, 17, block.payload, 0, audioSize);
        radioInterface.sendAudio(block);
    }

	private void receivePacket() {
        byte[] bufer      = new byte[1024];
        DatagramPacket p  = new DatagramPacket(bufer,1024);
        try {
			socket.receive(p);
            parseAudioBlock(bufer);
		} catch (IOException e) {
			// A receive error is logged; the loop stops once the socket is closed.
			e.printStackTrace();
			// The loop ends only once the socket is closed.
			if (socket.isClosed()) {
				stopped = true;
			}
		}
	}

    @Override
	public void run() {
        while(!stopped){
			receivePacket();
		}
	}

}
