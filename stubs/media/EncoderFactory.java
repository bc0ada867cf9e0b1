// Stands in for camera-video's EncoderFactory.
package media;

public interface EncoderFactory {
}
