// Stands in for CameraX camera2's CaptureSessionRepository (its session set and lock).
package app.session;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SessionRegistry {
    public final Object lock = new Object();
    public final LinkedHashSet sessions = new LinkedHashSet();

    /** A copy of the sessions, in order. */
    public ArrayList snapshot() {
        synchronized (lock) {
            return new ArrayList(sessions);
        }
    }
}
