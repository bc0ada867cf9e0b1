// Stands in for camera-video's Recorder with its private fields and methods.
package recorder;

import androidx.camera.core.impl.Timebase;

import java.util.concurrent.Executor;

public class Recorder {
    public camera.SurfaceRequest latestSurfaceRequest;
    public Timebase latestTimebase;
    public video.VideoEncoderSession encoderSession;
    public media.EncoderFactory encoderFactory;
    public Executor executor;
    public util.SerialExecutor sequentialExecutor;
    public Object mediaSpecSource;
    public stream.EncoderInfoFinder encoderInfoFinder;

    /**
     * configureSurface, isPersistentRecordingInProgress and getObservableData always throw here,
     * while Recorder's own methods do the work.
     */
    public void configureSurface(camera.SurfaceRequest request, Timebase timebase, boolean refresh) {
        throw new UnsupportedOperationException("Recorder internals are not public");
    }

    public boolean isPersistentRecordingInProgress() {
        throw new UnsupportedOperationException("Recorder internals are not public");
    }

    public static Object getObservableData(Object observable) {
        throw new UnsupportedOperationException("Recorder internals are not public");
    }
}
