// Stands in for CameraX camera2's package-private CaptureSession (lock = mSessionLock, state = mState
// as its ordinal, pendingCallbacks = the capture callbacks flushed before the state is read).
package app.session;

public class SessionControllerImpl {
    public final Object lock = new Object();
    public final PendingCallbacks pendingCallbacks = new PendingCallbacks();
    public int state;
    public boolean aborted;

    /** Stops the session's repeating work. */
    public void abort() {
        aborted = true;
    }

    /** Callbacks waiting to run. */
    public static final class PendingCallbacks {
        public final java.util.ArrayList<Runnable> runnables = new java.util.ArrayList<>();

        public void flush() {
            for (Runnable runnable : new java.util.ArrayList<>(runnables)) {
                runnable.run();
            }
            runnables.clear();
        }
    }
}
