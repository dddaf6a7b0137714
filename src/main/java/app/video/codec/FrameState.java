/*
 * Holds mutable public fields for one frame's send progress, with no behavior; offset starts at
 * zero.
 */
package app.video.codec;

public class FrameState
{
    public boolean sent;
    public int offset = 0;
    public int lastIndex;
    public int sliceCount;
    public int mtu;
    public boolean isKeyFrame;
    public long timestampUs;
}
