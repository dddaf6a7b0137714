/*
 * Holds the state of one video track for a port, including the H.264 parameter sets taken from an
 * SDP fmtp line. setFmtp stores the line and, when it has more than one character, extracts
 * sprop-parameter-sets into decoded SPS and PPS bytes and raises the NAL length size from 2 to 4.
 * getSps and getPps then return those arrays, or null if none were found.
 */
package app.settings;

import android.graphics.Bitmap;
import android.util.Base64;

import app.log.AppLog;

public class VideoTrack {
    public Port session;

    public int channel;

    public int naluLengthSize = 2;

    private String fmtp = "";

    private byte[] sps = null;

    private byte[] pps = null;

    public int frameIndex;

    public int flags;

    public Bitmap frameBitmap;

    public CameraPacket config;

    private String label = "";

    public VideoTrack(Port port, CameraPacket config) {
        session = port;
        this.config = config;

    }

    private void parseSpropParameterSets() {

        // The last occurrence wins, and the value starts 21 characters later, just past the key
        // and its '='.
        int pos1 = fmtp.lastIndexOf("sprop-parameter-sets=");
        if (pos1 > -1) {
            int pos = pos1 + 21;
            int crPos = fmtp.indexOf("\r", pos);
            if (crPos == -1) {
                crPos = fmtp.indexOf("\n", pos);
            }
            int scPos = fmtp.indexOf(';', pos);

            // The value ends at the first ';' or line break, else at the end of the text
            if (scPos != -1 && crPos != -1) {
                crPos = Math.min(scPos, crPos);
            } else if (scPos != -1) {
                crPos = scPos;
            }
            if (crPos == -1) {
                crPos = fmtp.length();
            }

            String sprop = fmtp.substring(pos, crPos);
            AppLog.info("VIDEO_RTP", "sprop-parameter-sets=" + sprop);


            // Text before the first comma is the SPS and the rest is the PPS, so "AAAA,BBBB"
            // splits into "AAAA" and "BBBB". With no comma the whole value is the SPS, and pps
            // keeps its earlier value.
            String SPS = sprop;
            String PPS = "";

            pos = sprop.indexOf(",");
            if (pos > -1) {
                SPS = sprop.substring(0, pos);
                PPS = sprop.substring(pos + 1);
            }

            AppLog.info("VIDEO_RTP", String.format("SPS: %s PPS: %s", SPS, PPS));
            if (SPS.length() > 0) {
                // Uses Android Base64 with default flags; malformed text makes decode throw
                // IllegalArgumentException.
                sps = Base64.decode(SPS, 0);
            }

            if (PPS.length() > 0) {
                pps = Base64.decode(PPS, 0);
            }
        }
    }

    public String getDisplayName() {
        // A null port shows the fixed text "SPnull"; otherwise a non-empty note takes precedence
        // over the port label.
        if (session == null) {
            return "SPnull";
        }
        if (session.getNote().length() > 0) {
            return session.getNote();
        } else {
            return session.getLabel();
        }

    }


    public byte[] getPps() {
        return pps;
    }

    public byte[] getSps() {
        return sps;
    }

    public void setFmtp(String value) {
        fmtp = value;
        // Values of length 0 or 1 are stored without parsing and leave naluLengthSize and any
        // earlier SPS and PPS as they were.
        if (fmtp.length() > 1) {
            parseSpropParameterSets();
            naluLengthSize = 4;
        }
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
