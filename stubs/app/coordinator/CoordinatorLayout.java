// Stands in for androidx.coordinatorlayout.widget.CoordinatorLayout's private fields c0 (mLastInsets)
// and d0 (mDrawStatusBarBackground); the layout itself is the real one.
package app.coordinator;

import android.content.Context;

import app.viewsupport.InsetsSnapshot;

public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {
    /**
     * Plain fields, not tied to the layout's own private insets or status-bar flag; they change
     * only when set directly.
     */
    public InsetsSnapshot c0;
    public boolean d0;

    public CoordinatorLayout(Context context) {
        super(context);
    }
}
