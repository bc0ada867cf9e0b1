// Stands in for camera-view PreviewStreamStateObserver's lambda (kind 1) that marks the stream STREAMING
// once the first frame is in; an androidx.arch.core.util.Function.
package functions;

import androidx.arch.core.util.Function;

import camera.preview.PreviewStateObserver;
import camera.preview.StreamState;

public final class ObserverFunction implements Function<Object, Object> {
    public final int kind;
    public final Object owner;

    public ObserverFunction(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        ((PreviewStateObserver) owner).setState(StreamState.STREAMING);
        return null;
    }
}
