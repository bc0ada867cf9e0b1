// Stands in for camera-video's EncoderImpl.SurfaceInput.
package encoder;

public class SurfaceInput {
}
