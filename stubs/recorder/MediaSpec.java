// Stands in for camera-video's MediaSpec.
package recorder;

public class MediaSpec {
}
