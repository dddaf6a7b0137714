/*
 * Builds the SDP text for an H.264 video stream over RTP/TCP, followed by a fixed audio section.
 * The constructor Base64-encodes the raw SPS and PPS and derives profile-level-id once. build then
 * assembles the session text and reads the frame rate from settings on every call.
 */
package app.video.codec;

import android.util.Base64;

import app.settings.AppSettings;

import java.util.Locale;

public class SdpBuilder
{
    private String  address = "";
    private String  spsBase64 = "";
    private String  ppsBase64 = "";
    private String  profileLevelId = "";



    public SdpBuilder(String address, byte[] sps, byte[] pps)
    {
        this.address = address;

        // sps needs at least four bytes, because profile-level-id reads sps[1] to sps[3]. After
        // the NAL header byte these are profile, constraint flags and level, so 67 42 C0 1E gives
        // 42C01E, and %02X prints negative bytes as unsigned.
        if(sps != null) {
            // SPS Base64 encoding
            spsBase64 = Base64.encodeToString(sps, 0);
            // Base64 flag 0 is DEFAULT, whose output ends in a newline; dropping the last
            // character removes it so the value fits on the fmtp line.
            spsBase64 = spsBase64.substring(0, spsBase64.length() - 1);
        }

        if(pps != null)
        {
            // PPS Base64 encoding
            ppsBase64 = Base64.encodeToString(pps, 0);
            ppsBase64 = ppsBase64.substring(0, ppsBase64.length() - 1);

        }

        // profile-level-id from SPS bytes 1-3
        if(sps != null)
            profileLevelId = String.format("%02X%02X%02X", sps[1], sps[2], sps[3]);

    }

    public String build()
    {
        int framePerSec = AppSettings.getVideoSenderFps();

        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- 1316861264179624 1316861264179624 IN IP4 " + address + "\r\n");
        sb.append("s=Media Presentation\r\n");
        sb.append("e=NONE\r\n");
        sb.append("c=IN IP4 0.0.0.0\r\n");
        sb.append("b=AS:50064\r\n");
        sb.append("t=0 0\r\n");
        sb.append("a=control:0\r\n");
        sb.append("a=range:npt=0.000000-\r\n");

        sb.append("m=video 0 RTP/AVP/TCP 96\r\n");
        sb.append("b=AS:50000\r\n");
        sb.append("a=transform:1,0,0;0,1,0;0,0,1\r\n");
        sb.append(String.format(Locale.US, "a=framerate:%d.0\r\n", framePerSec));

        // [SPS][PPS]
        sb.append("a=control:1\r\n");
        sb.append("a=rtpmap:96 H264/90000\r\n");
        sb.append("a=fmtp:96 packetization-mode=0; profile-level-id=" + this.profileLevelId + "; sprop-parameter-sets=" + this.spsBase64 + "," +  this.ppsBase64 + "\r\n");

        // audio media section
        sb.append("m=audio 1 RTP/AVP 0\r\n");
        sb.append("b=AS:64\r\n");
        sb.append("a=control:2\r\n");

        return sb.toString();
    }
}
