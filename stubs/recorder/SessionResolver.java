// Stands in for camera-video's VideoEncoderSession ready/release future resolvers (kind 0 ready, 1 release).
package recorder;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class SessionResolver implements CallbackToFutureAdapter.Resolver<Object> {
    public final video.VideoEncoderSession session;
    public final int kind;

    public SessionResolver(video.VideoEncoderSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        if (kind == 0) {
            session.readyCompleter = completer;
            return "ReadyCompleter";
        }
        session.releaseCompleter = completer;
        return "ReleasedCompleter";
    }
}
