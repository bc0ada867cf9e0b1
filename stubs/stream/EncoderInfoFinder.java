// Stands in for camera-video's VideoEncoderInfo finder.
package stream;

public interface EncoderInfoFinder {
}
