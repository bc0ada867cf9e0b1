/*
 * Handles a view's layout change in one of two ways chosen by kind: kind 0 casts target to
 * RecorderListener and reacts to size changes, while other kinds cast it to CarouselLayoutManager
 * and react to any edge moving.
 */
package camera.preview;

import app.recording.CaptureRunnable;

import util.CameraUtil;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class LayoutChangeRelay implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeRelay(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0: {
                RecorderListener s = (RecorderListener) target;
                // Only size is compared: left 0, right 100 moving to left 10, right 110 keeps
                // width 100 and does nothing.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    s.redraw();
                    CameraUtil.checkMainThread();
                    s.getViewPort();
                }
            } break;
            default: {
                CarouselLayoutManager m = (CarouselLayoutManager) target;
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    // Posted, so it runs after this callback returns.
                    v.post(new CaptureRunnable(8, m));
                }
            } break;
        }
    }
}
