/*
 * Wraps an Android MediaCodec for H.264, either as an encoder fed raw YUV frames or as a decoder
 * fed NAL units, as chosen by startCodec. startCodec first probes for an AVC encoder through
 * describeCapabilities, which fills codecName, colorFormat and profileLevel, then configures and
 * starts the codec and caches its buffer arrays. Callers push input with enqueueFrame and pull
 * output with dequeueFrame; started and the codec reference gate both, and stopCodec clears them.
 * When encoded output carries SPS and PPS, dequeueFrame keeps them and hands an SDP built from
 * them to the listener.
 */
package app.video.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.Surface;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class VideoEncoder {


    /**
     * Per instance, set by the startCodec call of this instance, which also sets whether
     * enqueueFrame adds a start code.
     */
    private boolean encoderMode;     // encoder vs decoder
    /**
     * Null until startCodec creates it and again after stopCodec; dequeueFrame tests it, while
     * enqueueFrame relies on started instead.
     */
    MediaCodec          codec         = null;

    /**
     * Array forms of the codec buffers, fetched after start; the indexes returned by
     * dequeueInputBuffer and dequeueOutputBuffer point into them.
     */
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;

    FileOutputStream dumpStream = null;
    /**
     * Read only inside startCodec, so it must be set before start for the omx.bin dump to open;
     * while false, dumpStream stays null.
     */
    boolean dumpEnabled = false;

    /**
     * Set from each output buffer whose first NAL is an SPS, both stored without their 00 00 00 01
     * start codes.
     */
    byte[]  pps  = null;                    // PPS
    byte[]  sps = null;                     // SPS
    /**
     * Replaced by the flags argument of startCodec and read only in encoder mode to pick an entry
     * from PRESETS.
     */
    int     presetIndex = 2;
    public SdpListener listener=null;              // callback with the SDP built from SPS/PPS
    /**
     * Indexed by presetIndex for the encoder frame size; the fps and bitrate given here are not
     * kept by VideoPreset, so only width and height reach the format.
     */
    public static VideoPreset PRESETS[] = {
            new VideoPreset(0, "1920x1080", 1920, 1080, 12, 1024*1024),
            new VideoPreset(1, "1280x720",  1280, 720,  30,  500*1024),
            new VideoPreset(2, "640x480",   640,  480,  30,  500*1024),
            new VideoPreset(3, "320x240",   320,  240,  30,  500*1024),
    };

    static String PRESET_NAMES[] = { "LOW",  "HIGH", "QCIF", "CIF", "480P", "720P", "1080P", "QVGA" };

    /**
     * Spacing of presentation times in microseconds, 1000000 / fps with integer division, so 30
     * fps gives 33333. Only the encoder path sets it, so a decoder started on a fresh instance
     * stamps every frame 0.
     */
    long frameDurationUs;
    long timeoutUs = -1;               // (-1=blocking, never timeout) (0=nobloc, no wait) (x=blocking-X-microseconds)
    boolean started = false;           // is codec started ?
    /**
     * Passed to configure; when non-null, dequeueFrame releases each output buffer with render set
     * and returns null instead of copying bytes.
     */
    Surface surface;

    /**
     * Stays -1 until describeCapabilities finds an AVC encoder; startCodec refuses to start while
     * it is still -1.
     */
    public int colorFormat = -1;
    /**
     * Last profile/level entry the chosen encoder lists; once it is non-null, the outer codec scan
     * ends.
     */
    public CodecProfileLevel profileLevel = null;
    public String codecName = "";
    public String lastMessage = "";

    String syncLock = "SyncObject";

    public VideoEncoder(Surface codecSurface) {
        this.surface = codecSurface;
    }

    /////////////////////////////////////////////////////////////////////
    // Dump Codec Types/Profiles
    /////////////////////////////////////////////////////////////////////

    public String describeCapabilities()
    {
        // Collects a readable report on the first AVC encoder found, and as a side effect sets
        // codecName, colorFormat and profileLevel.
        StringBuilder sb = new StringBuilder();
        sb.append("Camera Capabilities");
        sb.append("\r\n");
        sb.append("=====================");

        try {
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++)
            {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    AppLog.info("MediaCodec", String.format("Can Encode: %s ", types[j]));

                    // Only an encoder whose type is exactly video/avc is taken.
                    if (codecInfo.isEncoder() && (types[j].compareTo(MediaFormat.MIMETYPE_VIDEO_AVC) == 0)) {
                        String s = String.format(Locale.US, "CodecName: %s  for %s IsEncoder: %s ", codecInfo.getName(), types[j], codecInfo.isEncoder() ? "Yes" : "No");
                        sb.append(s);
                        sb.append("\n");
                        AppLog.warn("VIDEO_RTP", s);

                        CodecCapabilities capsH264 = codecInfo.getCapabilitiesForType(types[j]);
                        for(int c : capsH264.colorFormats)
                        {
                            s = String.format(Locale.US, " Supported Color Formats: %08X (%d)", c, c);
                            sb.append(s);
                            sb.append("\n");
                            AppLog.warn("VIDEO_RTP", s);
                        }

                        // Remember the codec and its first color format
                        codecName    = codecInfo.getName();
                        // The first listed color format is kept, but the encoder is configured
                        // with YUV420SemiPlanar. startCodec reads -1 here as "no AVC encoder
                        // found".
                        colorFormat  = capsH264.colorFormats[0];
                        for(CodecProfileLevel l : capsH264.profileLevels)
                        {
                            s = String.format(Locale.US, "Supported Profile: %d Level: %d ", l.profile, l.level);
                            sb.append(s);
                            sb.append("\n");
                            AppLog.warn("VIDEO_RTP", s);
                        }
                        profileLevel = capsH264.profileLevels[capsH264.profileLevels.length - 1];
                        // Stops scanning this codec's types; the check below then ends the codec
                        // loop, so the first matching encoder wins.
                        break;
                    }
                }// every supported format
                if(profileLevel != null)
                    break;
            } // every available codec
        }
        catch (Exception ex)
        {
            // Any failure ends the scan; the exception text goes into the returned report, and
            // fields set so far stay set.
            AppLog.error("VIDEO_OMX", "Error while detecting codec Caps. ");
            ex.printStackTrace();
            sb.append(ex.toString());
        }

        return sb.toString();

    }

    //////////////////////////////////////////////////////////////////
    //enqueueFrame()
    //////////////////////////////////////////////////////////////////
    public boolean enqueueFrame(byte[] yuv420, int offset, int length, long frameIndex, int flags)
    {
        // Also guards the codec and inputBuffers, which are only valid after a successful
        // startCodec.
        if(started == false)
            return false;

        // Counts the start-code bytes so the queued size covers prefix plus payload.
        int bytesQueued = 0;

        // get index of next empty buffer
        int inputBufIndex  = codec.dequeueInputBuffer(timeoutUs);
        // A negative index means no input buffer was handed out; the frame is dropped and false
        // returned.
        if (inputBufIndex >= 0)
        {
            // fill inputBuffers[inputBufIndex] with valid data
            inputBuffers[inputBufIndex].clear();

            // decoder input gets a 00 00 01 start code prefix
            if(encoderMode == false) {
                inputBuffers[inputBufIndex].put((byte) 0);          // add 00 00 01
                inputBuffers[inputBufIndex].put((byte) 0);
                inputBuffers[inputBufIndex].put((byte) 1);
                bytesQueued = 3;
            }
            // length plus the 3-byte prefix in decoder mode must fit the buffer's capacity, or put
            // throws BufferOverflowException, which this method does not catch. A 640x480
            // semi-planar frame is 640*480*3/2 = 460800 bytes.
            inputBuffers[inputBufIndex].put(yuv420, offset, length);

            // presentation time from the frame index
            long presentationTimeUs = frameDurationUs * frameIndex;

            // enqueue buffer to OMX
            codec.queueInputBuffer(inputBufIndex,
                    0,
                    bytesQueued + length,
                    presentationTimeUs,
                    flags);

            return true;

        }

        AppLog.error("VIDEO_RTP", "MediaCodec Failed to acquire buffer for enqueueBuffer()");
        return false;
    }

    ///////////////////////////////////////////////////////////////////////
    //dequeueFrame()
    ///////////////////////////////////////////////////////////////////////
    public byte[] dequeueFrame()
    {
        if(codec == null)
            return null;

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Waits at most 10 ms (10*1000 microseconds) for output; on a timeout it falls through to
        // the final return null.
        int bufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10*1000);
        if ( bufferIndex >= 0)
        {
            // rendering to the surface
            if(surface != null)
            {
                // Rendering hands the buffer back to the codec, so nothing is copied or returned.
                codec.releaseOutputBuffer(bufferIndex, true);
            }
            else
            {
                // copy the encoded data out of the codec buffer
                int len = bufferInfo.size;
                // Copies size bytes starting at offset, so the array holds only the valid payload
                // and stays usable after the buffer is released below.
                byte[] frameData = new byte[len];
                AppLog.info("VIDEO_RTP", String.format("BufferInfo: size=%d offset=%d", bufferInfo.size,  bufferInfo.offset));

                outputBuffers[bufferIndex].position(bufferInfo.offset);
                outputBuffers[bufferIndex].get(frameData, 0, bufferInfo.size);

                try {
                    if(dumpStream !=null)
                        dumpStream.write(frameData);

                    // NAL unit type 7 (SPS): the buffer carries SPS followed by PPS
                    if (len >= 6 && (frameData[4] & 0x1F) == 7)
                    {
                        // Assumes a 4-byte start code at 0 and the NAL header at 4. The search for
                        // the next 00 00 00 01 therefore starts at index 4 and stops early enough
                        // that k+3 stays inside the array.
                        int k=4, pos=-1;
                        while(k < len-4)
                        {
                            // determine start position of the PPS
                            if((frameData[k]==0) && (frameData[k+1]==0) && (frameData[k+2]==0) && (frameData[k+3]==1))
                            {
                                // pos is the first PPS byte, just after the second start code.
                                pos=k+4;
                                break;
                            }
                            k++;
                        }
                        // sps takes pos-8 bytes, the span between the two start codes, and pps
                        // takes everything from pos to the end. For example, len 30 with the
                        // second start code at 18 gives pos 22, a 14-byte SPS copied from index 4
                        // and an 8-byte PPS from 22.
                        if(pos != -1)
                        {
                        // copy parameters without the 00 00 00 01 tags
                        sps = new byte[len-8-(len-pos)];
                        this.pps = new byte[len-pos];
                        System.arraycopy(frameData, 4, sps, 0, sps.length);
                        System.arraycopy(frameData, pos, this.pps, 0, this.pps.length);

                        // instantiate SDP
                        SdpBuilder sdpBuilder = new SdpBuilder(RiosSiteClient.getLogonSite().getSiteName(), sps, pps);
                        // The listener is called every time such a buffer appears, with the name
                        // of the logon site as the SDP address.
                        if(listener != null) {
                            listener.onSdpReady(sdpBuilder.build());
                        }
                        }
                    }

                    //video-raw
                    if (len >= 6)
                    AppLog.info("VIDEO_264", String.format("H264(%d): %02X %02X %02X %02X %02X %02X", len,  frameData[0],  frameData[1],  frameData[2],  frameData[3],  frameData[4],  frameData[5]));

                } catch (IOException ex) {
                    AppLog.error("VIDEO_RTP", "error writing omx.bin");
                    ex.printStackTrace();
                }

                ////////////////////////
                // return the buffer to the codec
                ////////////////////////
                codec.releaseOutputBuffer(bufferIndex, false);

                return frameData;
            }
        }
        else if (bufferIndex ==  MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
        {
            AppLog.warn("VIDEO_RTP", "INFO_OUTPUT_BUFFERS_CHANGED");
            // Buffer objects fetched earlier are no longer valid, so the array is refetched before
            // the next index is used; this call still returns null.
            outputBuffers = codec.getOutputBuffers();
        }
        else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
        {
            // Subsequent data will conform to the new format
            AppLog.warn("VIDEO_RTP", "INFO_OUTPUT_FORMAT_CHANGED");
            codec.getOutputFormat();
        }
        return null;
    }

    public boolean isStarted()
    {
        return started;
    }
    /////////////////////////////////////////////////////////////////////
    // Create, configure and start the codec as encoder or decoder
    /////////////////////////////////////////////////////////////////////
    public boolean startCodec(boolean isEncoder, int flags, int videoBitrate)
    {
        // Cleared first so that any early return or exception reports failure.
        started = false;
        try
        {
            // analyze codec
            describeCapabilities();
            // colorFormat is only set when an AVC encoder exists, so without one even decoder mode
            // fails here.
            if(colorFormat == -1 )
            {
                AppLog.error("VIDEO_OMX", "Could not determine Codec/ColorFormat for video/avc in startCodec()");
                return false;
            }

            ////////////////////////////////////////
            // encoder: Get PRESET, create and start encoder the MediaCodec
            // decoder: create and playout
            ////////////////////////////////////////
            this.presetIndex = flags;
            encoderMode = isEncoder;

            if(isEncoder == true)                // create and start and ENCODER MediaCodec
            {
                if(this.codecName.length() > 0)
                    codec = MediaCodec.createByCodecName(codecName);
                else
                    codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            }
            else
            {
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            }

            MediaFormat format = null;

            int fps, bitrate, iinterval;
            int cnfgFlag = 0;
            if(isEncoder == true)
            {
                fps = AppSettings.getVideoSenderFps();
                bitrate = AppSettings.getVideoMaxBitrate();
                iinterval = AppSettings.getVideoIframeInterval();
                // presetIndex must be 0 to 3; any other value throws here, is caught below, and
                // startCodec returns false.
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, PRESETS[this.presetIndex].width, PRESETS[this.presetIndex].height );
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iinterval);
                // Input frames must therefore be YUV420 semi-planar, a full Y plane followed by
                // interleaved chroma, whatever colorFormat the probe reported.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);

                // An fps of 0 from settings throws ArithmeticException here, which is caught
                // below, so the start fails.
                frameDurationUs = 1000*1000 / fps;
                cnfgFlag = MediaCodec.CONFIGURE_FLAG_ENCODE;
            }
            else
            {
                // The decoder size is fixed at 640x480, whatever the stream carries.
                format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                format.setInteger(MediaFormat.KEY_CHANNEL_MASK,  1);
                cnfgFlag = 0;
            }

            // configure and start CODEC
            codec.configure(format, surface, null, cnfgFlag);
            codec.start();

            // get buffers to send YUV-420
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            started = true;

            if(dumpEnabled)
            {
                try {
                    String storagePath = Environment.getExternalStorageDirectory().getPath();
                    dumpStream = new FileOutputStream(String.format(Locale.US, "%s/RIOSLite/omx.bin", storagePath), false);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    dumpStream= null;
                }
            }
        }
        catch (Exception ex)
        {
            // Errors are only logged; the caller learns of them from the false return.
            AppLog.error("VIDEO_RTP", ex.toString());
            ex.printStackTrace();
        }

        return started;
    }

    public boolean startDecoder()
    {
        // -1 fills the preset slot, which only the encoder branch reads.
        return startCodec(false, -1, 200000);
    }
    public boolean startEncoder(int presetIndex, int bitrate)
    {
        return startCodec(true, presetIndex, bitrate);
    }
    ////////////////////////////////////////
    // Stop processing and release codec
    ////////////////////////////////////////
    public void stopCodec()
    {
        // Closed before the codec is stopped. dumpStream is left as it is.
        started = false;
        if(dumpStream !=null)
        {
            try {
                dumpStream.flush();
                dumpStream.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }


        if(codec!=null)
        {
            // stop then release frees the codec; nulling it makes dequeueFrame return null, while
            // started being false already stops enqueueFrame.
            codec.stop();
            codec.release();
            codec = null;
        }

    }

    ////////////////////////////////////////////////////////////
    // predefined SIZES, Decoder and Encoder configuration
    ////////////////////////////////////////////////////////////

    public static class VideoPreset
    {
        /**
         * Replaced by every constructor call.
         */
        public String name = "H264";
        public int width;
        public int height;

        public VideoPreset(int index, String name, int w, int h, int fps, int vbps)
        {
            this.name = name;
            this.width = w;
            this.height = h;
        }


    }
}
