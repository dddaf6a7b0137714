package app.settings;

import org.apache.commons.io.EndianUtils;

public class RequestHeader {
    public int length;

    public int type;
    public int sequence;

    private static byte[] _cached;

    public RequestHeader() {
        length = 12;
        type = 0x27;
        sequence = 0;
    }
    public byte[] toBytes() {
        if (_cached == null) {
            _cached = new byte[12];

            EndianUtils.writeSwappedInteger(_cached, 0, length);
            EndianUtils.writeSwappedInteger(_cached, 4, type);
            EndianUtils.writeSwappedInteger(_cached, 8, sequence);
        }

        return _cached;
    }
}
