// Stands in for Material com.google.android.material.behavior.SwipeDismissBehavior's package-private
// fields, which it records as they are set: a = viewDragHelper (a.o = settleCapturedViewAt),
// c = requestingDisallowInterceptTouchEvent, d = swipeDirection, e = dragDismissThreshold,
// f = alphaStartSwipeDistance, g = alphaEndSwipeDistance; r(view) = canSwipeDismissView(view).
package app.support;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

public class SwipeDismissBehavior<V extends View> extends com.google.android.material.behavior.SwipeDismissBehavior<V> {
    /**
     * This stays null until it is assigned from outside, unlike the library's behavior, which
     * creates its own drag helper when it first intercepts a touch; while it is null,
     * SettleRunnable skips settling.
     */
    public DragHelper a;
    public boolean c;
    public int d = SWIPE_DIRECTION_ANY;
    public float e = 0.5f;
    public float f = 0f;
    public float g = 0.5f;
    public OnDismissListener listener;

    /** Holds the behavior's ViewDragHelper. */
    public static final class DragHelper {
        public final ViewDragHelper helper;

        public DragHelper(ViewDragHelper helper) {
            this.helper = helper;
        }

        /** settleCapturedViewAt(left, top). */
        public boolean o(int left, int top) {
            return helper.settleCapturedViewAt(left, top);
        }
    }

    public boolean r(View view) {
        return canSwipeDismissView(view);
    }

    @Override
    public void setListener(OnDismissListener listener) {
        super.setListener(listener);
        this.listener = listener;
    }

    @Override
    public void setSwipeDirection(int direction) {
        super.setSwipeDirection(direction);
        this.d = direction;
    }

    @Override
    public void setDragDismissDistance(float distance) {
        super.setDragDismissDistance(distance);
        this.e = Math.min(Math.max(0f, distance), 1f);
    }

    @Override
    public void setStartAlphaSwipeDistance(float fraction) {
        super.setStartAlphaSwipeDistance(fraction);
        this.f = Math.min(Math.max(0f, fraction), 1f);
    }

    @Override
    public void setEndAlphaSwipeDistance(float fraction) {
        super.setEndAlphaSwipeDistance(fraction);
        this.g = Math.min(Math.max(0f, fraction), 1f);
    }
}
