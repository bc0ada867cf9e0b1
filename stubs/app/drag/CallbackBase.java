// Stands in for androidx.customview.widget.ViewDragHelper.Callback, whose 3- and 5-argument methods
// hand on to the shorter forms the app's copy overrides, and for CameraX Logger.w (logWarning).
package app.drag;

import android.view.View;

import androidx.camera.core.Logger;
import androidx.customview.widget.ViewDragHelper;

public abstract class CallbackBase extends ViewDragHelper.Callback {
    public static void logWarning(String tag, String message, Throwable t) {
        Logger.w(tag, message, t);
    }

    public void onViewPositionChanged(View changedView, int left, int top) {
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        onViewPositionChanged(changedView, left, top);
    }

    public int clampViewPositionHorizontal(View child, int left) {
        return 0;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        return clampViewPositionHorizontal(child, left);
    }

    public int clampViewPositionVertical(View child, int top) {
        return 0;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        return clampViewPositionVertical(child, top);
    }
}
