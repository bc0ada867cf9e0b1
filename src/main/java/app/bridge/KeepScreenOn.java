package app.bridge;

import android.app.Activity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Per-activity tracking of holders that need `FLAG_KEEP_SCREEN_ON` (128).
 * The flag stays set while any holder remains, so distinct users may inhibit
 * sleep on the same window independently.
 */
public abstract class KeepScreenOn {
    /**
     * Keyed weakly by activity, so an activity whose only reference is this map can still be
     * collected with its holder set.
     */
    public static final WeakHashMap holdersByActivity = new WeakHashMap();

    public static void setKeepScreenOn(Activity activity, Object holder, boolean keepOn) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(holder, "holder");
        WeakHashMap weak = holdersByActivity;
        Object value = weak.get(activity);

        // The set is created even on a release call, so the flag is then cleared on a window that
        // had none.
        if (value == null) {
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            weak.put(activity, linkedHashSet);
            value = linkedHashSet;
        }
        Set ids = (Set) value;
        if (keepOn) {
            // This is a set, so a holder added twice is still removed by a single release.
            ids.add(holder);
        } else {
            ids.remove(holder);
        }
        // The flag is recomputed from the set on every call. Only an empty set clears it.
        if (ids.isEmpty()) {
            activity.getWindow().clearFlags(128);
        } else {
            activity.getWindow().addFlags(128);
        }
    }
}
