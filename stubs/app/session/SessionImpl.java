// Stands in for CameraX camera2's synchronized capture session internals (lock, deferrable surfaces
// to release, state callbacks to close).
package app.session;

import java.util.List;

public class SessionImpl extends SessionEntry {
    public final Object lock = new Object();
    public List releasables;
    public final Callbacks callbacks = new Callbacks();

    /** The session's state callbacks. */
    public static final class Callbacks {
        public boolean closed;

        public void close() {
            closed = true;
        }
    }
}
