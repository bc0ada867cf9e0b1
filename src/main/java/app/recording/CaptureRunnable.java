package app.recording;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.PixelCopy;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;
import com.drarania.harmonicahome.web.WebPane;
import com.google.android.material.carousel.CarouselLayoutManager;

import kotlin.Result.Failure;

/**
 * Posted actions: 0 camera start timeout, 1 debounced editor preview render, 2 one frame of the
 * fallback window capture, 5 end of the loading overlay fade, 6 destroy a handled popup WebView,
 * 8 carousel keyline refresh after a size change, 21 show the soft keyboard for a focused view.
 */
public final class CaptureRunnable implements Runnable {
    /** Milliseconds between two fallback frames, just above FrameRenderer's 30 ms minimum. */
    private static final long FRAME_INTERVAL_MS = 33L;

    public final int kind;
    public final Object owner;

    public CaptureRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // The preview did not reach STREAMING in time; deliverResult ignores a late call.
                ((CameraPreviewController) owner).deliverResult(
                        new Failure(new IllegalStateException("\u6444\u50cf\u5934\u542f\u52a8\u8d85\u65f6")));
                return;
            }
            case 1: {
                ((RecordingEditorActivity) owner).renderPreview();
                return;
            }
            case 2: {
                captureFrame((ScreenFrameCapture) owner);
                return;
            }
            case 5: {
                // The alpha is reset so the next load shows the overlay fully opaque again.
                FrameLayout overlay = (FrameLayout) ((WebPane) owner).binding.loadingOverlay;
                overlay.setVisibility(View.GONE);
                overlay.setAlpha(1f);
                return;
            }
            case 6: {
                WebView popup = (WebView) owner;
                popup.stopLoading();
                popup.destroy();
                return;
            }
            case 8: {
                // Setting the alignment again makes the layout manager recompute its keylines.
                CarouselLayoutManager manager = (CarouselLayoutManager) owner;
                manager.setCarouselAlignment(manager.getCarouselAlignment());
                return;
            }
            default: {
                View focus = (View) owner;
                InputMethodManager input = (InputMethodManager) focus.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (input != null) {
                    input.showSoftInput(focus, 0);
                }
                return;
            }
        }
    }

    /**
     * Copies the stage area of the window into the bitmap, draws it onto the recorder's input
     * surface and schedules the next frame once this one is done. Stops when the capture stops.
     */
    private void captureFrame(ScreenFrameCapture capture) {
        if (!capture.running) {
            return;
        }
        try {
            PixelCopy.request(capture.activity.getWindow(), capture.cropArea, capture.bitmap, result -> {
                if (!capture.running) {
                    return;
                }
                try {
                    // A frame the window could not copy is skipped; the next attempt follows.
                    if (result == PixelCopy.SUCCESS) {
                        Canvas canvas = capture.surface.lockHardwareCanvas();
                        try {
                            canvas.drawBitmap(capture.bitmap, null,
                                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), capture.paint);
                        } finally {
                            capture.surface.unlockCanvasAndPost(canvas);
                        }
                        capture.frameCount++;
                    }
                    capture.mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
                } catch (Throwable error) {
                    capture.fail(error);
                }
            }, capture.mainHandler);
        } catch (Throwable error) {
            capture.fail(error);
        }
    }
}
