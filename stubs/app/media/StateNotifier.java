// Stands in for camera-video's lambda that hands the current state to a newly added observer.
package app.media;

public final class StateNotifier implements Runnable {
    public final SessionListener listener;
    public final Object state;

    public StateNotifier(SessionListener listener, Object state) {
        this.listener = listener;
        this.state = state;
    }

    @Override
    public void run() {
        // Always throws, so the listener is never handed the state, unlike the library's lambda,
        // which passes it on.
        throw new UnsupportedOperationException("camera-video internals are not public");
    }
}
