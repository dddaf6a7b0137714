package app.settings;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import app.garteren.RiosSiteClient;

import org.apache.commons.io.EndianUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A media packet (types 49 and 52): positions, snapshots, video frames and their SDP. A 24-byte
 * little-endian header of length, message type, count (group id), offset (port id), status, then
 * one byte each of type, subtype and the extended flag; the payload follows.
 */
public class CameraPacket {
    public static final int HEADER_SIZE = 24;

    public int length;
    public int sequence;
    public int count;
    public int offset;
    public int status;
    public byte[] payload;
    /** The raw camera frame (a FrameData) still to be compressed, or null. */
    public Object frame;
    public String fmtp = "";
    private int type;
    private int subType;
    private boolean extended;

    private static ByteArrayOutputStream jpegBuffer;

    /** A camera frame as the preview hands it over. */
    public static class FrameData {
        public byte[] data;
        public int width;
        public int height;
        public int stride;
    }

    public CameraPacket() {
    }

    /** Parses a received packet, header and payload. */
    public CameraPacket(byte[] m) {
        length = EndianUtils.readSwappedInteger(m, 0);
        sequence = EndianUtils.readSwappedInteger(m, 4);
        count = EndianUtils.readSwappedInteger(m, 8);
        offset = EndianUtils.readSwappedInteger(m, 12);
        status = EndianUtils.readSwappedInteger(m, 16);
        type = m[20] & 0xFF;
        subType = m[21] & 0xFF;
        extended = m[22] != 0;
        payload = Arrays.copyOfRange(m, HEADER_SIZE, Math.max(HEADER_SIZE, m.length));
        if (subType == 3) {
            fmtp = new String(payload);
        }
    }

    public byte[] toBytes() {
        byte[] b = new byte[HEADER_SIZE];
        EndianUtils.writeSwappedInteger(b, 0, Math.max(length, HEADER_SIZE));
        EndianUtils.writeSwappedInteger(b, 4, sequence);
        EndianUtils.writeSwappedInteger(b, 8, count);
        EndianUtils.writeSwappedInteger(b, 12, offset);
        EndianUtils.writeSwappedInteger(b, 16, status);
        b[20] = (byte) type;
        b[21] = (byte) subType;
        b[22] = (byte) (extended ? 1 : 0);
        return b;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    /** True for a packet that still holds a camera frame. */
    public boolean isRequest() {
        return frame instanceof FrameData;
    }

    /** Compresses the held camera frame into the payload and hands the frame back to the camera. */
    public void send(RiosSiteClient connection) {
        if (!(frame instanceof FrameData)) return;
        FrameData f = (FrameData) frame;
        if (f.data == null) return;
        payload = compressToJpeg(f.data, f.width, f.height, f.stride);
        if (payload != null) {
            length = payload.length + HEADER_SIZE;
        }
        connection.forwardCamera(f.data);
    }

    public static synchronized void allocateBuffer() {
        if (jpegBuffer == null) {
            jpegBuffer = new ByteArrayOutputStream(64 * 1024);
        }
    }

    public static synchronized void releaseBuffer() {
        jpegBuffer = null;
    }

    /** NV21 camera data to JPEG; quality is taken from the last argument when it lies in 1..100. */
    public static synchronized byte[] compressToJpeg(byte[] nv21, int width, int height, int quality) {
        allocateBuffer();
        jpegBuffer.reset();
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        int q = (quality > 0 && quality <= 100) ? quality : 80;
        if (!image.compressToJpeg(new Rect(0, 0, width, height), q, jpegBuffer)) {
            return null;
        }
        return jpegBuffer.toByteArray();
    }
}
