package app.bridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Fan-out of {@code __KQHomeEmit(event, payload)} to every live bridge.
 */
public abstract class HomeEventBus {
    /**
     * Iteration needs a lock on this list. Its own methods are only individually synchronized.
     */
    public static final List handlers = Collections.synchronizedList(new ArrayList());

    /**
     * Sends the event with its payload to every bridge that is still alive.
     */
    public static void emit(BridgeEvent event, JSONObject payload) {
        List list = handlers;
        o2.d.d(list, "handlers");
        // Bridges are copied out as strong references under the lock, so none is collected
        // mid-loop and callJs runs without holding the lock.
        ArrayList strongRefs = new ArrayList<>();
        synchronized (list) {
            o2.d.d(list, "handlers");
            g2.m_2.r0(ClearedRefPredicate.instance);
            for (Object obj : list) {
                WeakReference r = (WeakReference) obj;
                Object resolved = r.get();
                if (resolved != null) strongRefs.add(resolved);
            }
        }
        for (Object ref : strongRefs) {
            WebBridge bridge = (WebBridge) ref;
            // Every live bridge receives the same event name and payload object.
            bridge.callJs("__KQHomeEmit", g2.h.n0(event.eventName, payload));
        }
    }
}
