/*
 * Predicate over weak references: it is true for an entry whose referent is gone or is this very
 * bridge (compared by identity), so one removal pass drops both kinds of entry.
 */
package app.cleanup;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Kind 3: matches the handler entries of one bridge and the entries already cleared. */
public final class BridgeCleanup extends Lambda implements Function1 {
    public final int kind;
    public final Object bridge;

    public BridgeCleanup(int kind, Object bridge) {
        super(1);
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public final Object invoke(Object entry) {
        Object value = ((WeakReference) entry).get();
        return Boolean.valueOf(value == null || value == this.bridge);
    }
}
