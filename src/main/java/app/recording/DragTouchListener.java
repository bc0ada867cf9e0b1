package app.recording;

import kotlin.ranges.RangesKt;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Ref.FloatRef;

/**
 * Moves the camera preview container with one finger. The four FloatRefs keep the touch-down point
 * and the container's starting position between events, so a move is always measured from the last
 * down.
 */
public final class DragTouchListener implements View.OnTouchListener {
    public final FloatRef downXRef;
    public final FloatRef downYRef;
    public final FloatRef initialXRef;
    public final CameraPreviewController owner;
    public final FloatRef initialYRef;

    public DragTouchListener(FloatRef downXRef, FloatRef downYRef, FloatRef initialXRef,
                      CameraPreviewController owner, FloatRef initialYRef) {
        this.downXRef = downXRef;
        this.downYRef = downYRef;
        this.initialXRef = initialXRef;
        this.owner = owner;
        this.initialYRef = initialYRef;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        float downX = downXRef.element;
        float downY = downYRef.element;
        float initialX = initialXRef.element;
        CameraPreviewController owner = this.owner;
        float initialY = initialYRef.element;
        // Other actions, such as a second pointer, return false; up and cancel return true and
        // leave the position where the last move put it.
        int action = event.getActionMasked();
        boolean handled = true;
        // 0 = down, 1 = up, 2 = move, 3 = cancel
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action != 3) handled = false;
                } else {
                    View view = owner.container;
                    // New position is start plus raw finger delta: initialX 300, down at rawX 500,
                    // now 560 gives x 360.
                    float x = initialX + event.getRawX() - downX;
                    RectF bounds = owner.previewBounds;
                    // Keep the preview inside the stage bounds while dragging
                    view.setX(RangesKt.coerceIn(x, bounds.left, bounds.right - owner.previewWidth));
                    view.setY(RangesKt.coerceIn(initialY + event.getRawY() - downY,
                            bounds.top, bounds.bottom - owner.previewHeight));
                }
            }
        } else {
            // Raw screen coordinates are used because the container itself moves under the finger,
            // so view-relative coordinates would shift with every setX/setY.
            downXRef.element = event.getRawX();
            downYRef.element = event.getRawY();
            initialXRef.element = owner.container.getX();
            initialYRef.element = owner.container.getY();
        }
        // Returning true for the down event is what makes Android send the following move events
        // to this listener.
        return handled;
    }
}
