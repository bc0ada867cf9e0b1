// Stands in for camera-video's Recorder surface-request listener holding its recorder.
package recorder;

public class RecorderSurfaceHandler {
    public Recorder recorder;
}
