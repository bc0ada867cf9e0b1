/*
 * Keeps a synchronized list of weak references to bridges and fans each emitted event name and
 * JSON payload out to every bridge still reachable. Cleared references are pruned and live bridges
 * copied out under the list's lock; the script calls run after the lock is released.
 */
package app.bridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Fan-out of {@code __KQHomeEmit(event, payload)} to every live bridge.
 */
public abstract class HomeEventBus {
    public static final List handlers = Collections.synchronizedList(new ArrayList());

    /**
     * Sends the event with its payload to every bridge that is still alive.
     */
    public static void emit(BridgeEvent event, JSONObject payload) {
        List list = handlers;
        Intrinsics.checkNotNullExpressionValue(list, "handlers");
        ArrayList strongRefs = new ArrayList<>();
        // Iterating a synchronized list requires holding its lock by hand.
        synchronized (list) {
            Intrinsics.checkNotNullExpressionValue(list, "handlers");
            CollectionsKt.removeAll(list, ClearedRefPredicate.instance);
            for (Object obj : list) {
                WeakReference r = (WeakReference) obj;
                Object resolved = r.get();
                // Strong copies keep these bridges alive until called.
                if (resolved != null) strongRefs.add(resolved);
            }
        }
        for (Object ref : strongRefs) {
            WebBridge bridge = (WebBridge) ref;
            bridge.callJs("__KQHomeEmit", CollectionsKt.listOf(event.eventName, payload));
        }
    }
}
