// Stands in for camera-video's VideoEncoderSession configure resolver (encoder surface future).
package recorder;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class ConfigureResolver implements CallbackToFutureAdapter.Resolver<Object> {
    public ConfigureResolver(video.VideoEncoderSession session, camera.SurfaceRequest request,
            androidx.camera.core.impl.Timebase timebase, stream.EncoderInfoFinder finder, MediaSpec mediaSpec) {
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        // The constructor drops its arguments and this always throws, while VideoEncoderSession
        // configures the encoder.
        throw new UnsupportedOperationException("VideoEncoderSession is not public");
    }
}
