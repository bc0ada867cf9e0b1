// Stands in for camera-video's EncodeException.
package encoder;

public class EncoderError extends Exception {
    public EncoderError(String message, Throwable cause) {
        super(message, cause);
    }
}
