/*
 * Drag callback for horizontal swipe-to-dismiss. When a view is captured it records the pointer
 * and the view's left edge, fades the view as it moves away from that edge, and on release picks
 * either the start position or one full width to the left or right as the settle target. Bounds
 * and thresholds come from fields of the shared SwipeDismissBehavior, and a SettleRunnable is
 * posted when that behavior's helper accepts the target. Every later callback reads initialLeft,
 * which onViewCaptured sets, so capture must come before position, release and clamp calls.
 */
package app.gesture;

import app.drag.CallbackBase;

import app.support.SettleRunnable;

import android.view.View;
import android.view.ViewParent;

import app.support.SwipeDismissBehavior;

import app.viewsupport.ViewStore;

import java.util.WeakHashMap;

public final class SwipeDismissCallback extends CallbackBase {
    public final SwipeDismissBehavior swipeBehavior;
    /**
     * -1 means no pointer holds a view, in which case any pointer may capture one.
     */
    public int activePointerId;
    /**
     * Left edge at capture time; the reference point for fading, the release threshold and
     * clamping.
     */
    public int initialLeft;

    public SwipeDismissCallback(final SwipeDismissBehavior behavior) {
        this.swipeBehavior = behavior;
        this.activePointerId = -1;
    }

    @Override
    public final void onViewCaptured(final View view, final int pointerId) {
        this.activePointerId = pointerId;
        this.initialLeft = view.getLeft();
        // c is true only around the request that stops ancestors from intercepting the touch
        // stream, and it is cleared straight afterwards.
        final ViewParent parent = view.getParent();
        if (parent != null) {
            this.swipeBehavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            this.swipeBehavior.c = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(final int state) {
        this.swipeBehavior.getClass();
    }

    @Override
    public final void onViewPositionChanged(final View view, final int left, final int top) {
        final float alphaStart = view.getWidth() * this.swipeBehavior.f;
        final float alphaEnd = view.getWidth() * this.swipeBehavior.g;
        final int initialLeft = this.initialLeft;
        final float distance = (float)Math.abs(left - initialLeft);
        if (distance <= alphaStart) {
            view.setAlpha(1.0f);
        }
        else if (distance >= alphaEnd) {
            view.setAlpha(0.0f);
        }
        else {
            final float fraction = (distance - alphaStart) / (alphaEnd - alphaStart);
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - fraction), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(final View view, final float xvel, final float yvel) {
        this.activePointerId = -1;
        final int width = view.getWidth();
        boolean dismiss = true;
        int targetLeft;
        release: {
            if (xvel != 0.0f) {
                final WeakHashMap tags = ViewStore.tags;
                final boolean rtl = view.getLayoutDirection() == 1;
                final int d = this.swipeBehavior.d;
                if (d != 2 && (d == 0 ? (rtl ? !(xvel < 0.0f) : !(xvel > 0.0f))
                        : (d != 1 || (rtl ? !(xvel > 0.0f) : !(xvel < 0.0f))))) {
                    targetLeft = this.initialLeft;
                    dismiss = false;
                    break release;
                }
            }
            else {
                final int offset = view.getLeft() - this.initialLeft;
                final int threshold = Math.round(view.getWidth() * this.swipeBehavior.e);
                if (Math.abs(offset) < threshold) {
                    targetLeft = this.initialLeft;
                    dismiss = false;
                    break release;
                }
            }
            if (!(xvel < 0.0f)) {
                final int left = view.getLeft();
                final int initialLeft = this.initialLeft;
                if (left >= initialLeft) {
                    targetLeft = initialLeft + width;
                }
                else {
                    targetLeft = this.initialLeft - width;
                }
            }
            else {
                targetLeft = this.initialLeft - width;
            }
        }
        // Animation is posted only when swipeBehavior.a.o accepts the target, and SettleRunnable
        // learns whether this release dismisses.
        if (this.swipeBehavior.a.o(targetLeft, view.getTop())) {
            final SettleRunnable settleRunnable = new SettleRunnable(this.swipeBehavior, view, dismiss);
            final WeakHashMap tags = ViewStore.tags;
            view.postOnAnimation(settleRunnable);
        }
    }

    @Override
    public final boolean tryCaptureView(final View view, final int pointerId) {
        final int activePointerId = this.activePointerId;
        return (activePointerId == -1 || activePointerId == pointerId) && this.swipeBehavior.r(view);
    }

    @Override
    public final int clampViewPositionHorizontal(final View view, final int left) {
        final WeakHashMap tags = ViewStore.tags;
        final boolean b = view.getLayoutDirection() == 1;
        final int d = this.swipeBehavior.d;
        int min = 0;
        int max = 0;
        bounds: {
            if (d == 0) {
                if (b) {
                    min = this.initialLeft - view.getWidth();
                    max = this.initialLeft;
                    break bounds;
                }
                min = this.initialLeft;
                max = min + view.getWidth();
            }
            else {
                if (d != 1) {
                    min = this.initialLeft - view.getWidth();
                    max = view.getWidth() + this.initialLeft;
                    break bounds;
                }
                if (b) {
                    min = this.initialLeft;
                    max = min + view.getWidth();
                }
                else {
                    min = this.initialLeft - view.getWidth();
                    max = this.initialLeft;
                }
            }
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int clampViewPositionVertical(final View view, final int top) {
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(final View view) {
        return view.getWidth();
    }
}
