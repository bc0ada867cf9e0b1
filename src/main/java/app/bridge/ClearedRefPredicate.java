package app.bridge;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Matches WeakReferences whose referent has been collected, so they can be
 * pruned from the bridge list.
 */
public final class ClearedRefPredicate extends Lambda implements Function1 {
    /**
     * Shared instance.
     */
    public static final ClearedRefPredicate instance = new ClearedRefPredicate(1);

    @Override
    public final Object invoke(Object ref) {
        WeakReference object = (WeakReference) ref;

        // A cleared referent means the bridge was collected, so its entry can be dropped.
        if (object.get() == null) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    public ClearedRefPredicate(int arity) {
        super(arity);
    }
}
