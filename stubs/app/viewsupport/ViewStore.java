// Stands in for the private static WeakHashMap of androidx.core.view.ViewCompat (read and not used).
package app.viewsupport;

import java.util.WeakHashMap;

public final class ViewStore {
    public static final WeakHashMap tags = new WeakHashMap();

    private ViewStore() {
    }
}
