// Stands in for camera-video's EncoderImpl inner class that relays events for its encoder.
package encoder;

public class EncoderEventRelay {
    public MediaEncoder encoder;
}
