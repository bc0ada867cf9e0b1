// Stands in for camera-video's package-private VideoEncoderSession (state kept as ordinal + 1).
package video;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.Executor;

public class VideoEncoderSession {
    public int state = 1;
    public Object surfaceRequest;
    public adapter.CallbackFuture readyFuture;
    public adapter.CallbackFuture releaseFuture;
    public CallbackToFutureAdapter.Completer readyCompleter;
    public CallbackToFutureAdapter.Completer releaseCompleter;
    public final Object executor;

    /**
     * Drops the encoder factory and sequential executor, which the CameraX session keeps.
     */
    public VideoEncoderSession(media.EncoderFactory encoderFactory, util.SerialExecutor sequentialExecutor, Executor executor) {
        this.executor = executor;
    }
}
