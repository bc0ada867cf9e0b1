// Stands in for camera-video's EncoderCallback (onEncodeError under the name onError).
package encoder;

public interface EncoderCallback {
    void onError(EncoderError error);
}
