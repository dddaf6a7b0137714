package app.settings;

import com.esri.core.geometry.Point;

import org.apache.commons.io.EndianUtils;

/**
 * One position of an asset, as a GPS media packet carries it: 36 bytes little-endian, the asset id,
 * latitude and longitude (doubles), time (seconds), speed, heading (floats) and flags.
 */
public class PositionRecord {
    public static final int SIZE = 36;

    /** The asset id this position belongs to. */
    public int satellites;
    public double latitude;
    public double longitude;
    public long timestamp;
    public float speed;
    public float heading;
    public float accuracy;
    public int flags;

    public PositionRecord(int assetId) {
        satellites = assetId;
    }

    public PositionRecord(byte[] bytes) {
        satellites = EndianUtils.readSwappedInteger(bytes, 0);
        latitude = EndianUtils.readSwappedDouble(bytes, 4);
        longitude = EndianUtils.readSwappedDouble(bytes, 12);
        timestamp = EndianUtils.readSwappedInteger(bytes, 20);
        speed = EndianUtils.readSwappedFloat(bytes, 24);
        heading = EndianUtils.readSwappedFloat(bytes, 28);
        flags = EndianUtils.readSwappedInteger(bytes, 32);
    }

    public byte[] toBytes() {
        byte[] b = new byte[SIZE];
        EndianUtils.writeSwappedInteger(b, 0, satellites);
        EndianUtils.writeSwappedDouble(b, 4, latitude);
        EndianUtils.writeSwappedDouble(b, 12, longitude);
        EndianUtils.writeSwappedInteger(b, 20, (int) timestamp);
        EndianUtils.writeSwappedFloat(b, 24, speed);
        EndianUtils.writeSwappedFloat(b, 28, heading);
        EndianUtils.writeSwappedInteger(b, 32, flags);
        return b;
    }

    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

    public Point toPoint() {
        return new Point(longitude, latitude);
    }
}
