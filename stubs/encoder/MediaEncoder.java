// Stands in for camera-video's EncoderImpl with its private fields and methods.
package encoder;

import android.media.MediaCodec;

public class MediaEncoder {
    public int state;
    public String tag;
    public Object input;
    public boolean inputStopped;
    public MediaCodec codec;
    public boolean codecFlushed;

    /**
     * Every method except setState throws here, while EncoderImpl's own methods act on the codec.
     */
    public void releaseInternal() {
        throw new UnsupportedOperationException("EncoderImpl internals are not public");
    }

    public void reset() {
        throw new UnsupportedOperationException("EncoderImpl internals are not public");
    }

    public void setState(int state) {
        this.state = state;
    }

    public void start() {
        throw new UnsupportedOperationException("EncoderImpl internals are not public");
    }

    public void pause() {
        throw new UnsupportedOperationException("EncoderImpl internals are not public");
    }
}
