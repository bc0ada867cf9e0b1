// Stands in for CameraX's Preconditions.checkState (q, message first) and Threads.isMainThread (V); hands on to them.
package D;

import androidx.camera.core.impl.utils.Threads;
import androidx.core.util.Preconditions;

public final class k_2 {
    public static void q(String message, boolean state) {
        Preconditions.checkState(state, message);
    }

    public static boolean V() {
        return Threads.isMainThread();
    }
}
