/*
 * Receives the SDP text that VideoEncoder builds once SPS and PPS appear.
 */
package app.video.codec;

public interface SdpListener
{
    void onSdpReady(String sdp);
}
