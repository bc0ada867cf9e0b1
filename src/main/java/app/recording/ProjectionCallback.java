/*
 * Receives MediaProjection events for screen capture and feeds them into the shared
 * PracticeRecording state. Each callback first compares its stored projection with
 * PracticeRecording.mediaProjection, so events from a superseded projection are ignored.
 */
package app.recording;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

/** 屏幕采集回调：尺寸变化时同步虚拟屏与裁剪区域，不可见或被停止时结束录制。 */
public final class ProjectionCallback extends MediaProjection.Callback {
    public final MediaProjection projection;
    public final SegmentedScreenRecorder recorder;

    public ProjectionCallback(MediaProjection projection, SegmentedScreenRecorder recorder) {
        this.projection = projection;
        this.recorder = recorder;
    }

    @Override
    public void onCapturedContentResize(int width, int height) {
        if (!PracticeRecording.finalizing && PracticeRecording.mediaProjection == projection && width > 0 && height > 0) {
            VirtualDisplay display = PracticeRecording.virtualDisplay;
            if (display != null) {
                display.resize(width, height, PracticeRecording.screenDensity);
            }
            // The crop rectangle is recomputed from the new size and applied on the recorder's own
            // handler thread through RegionUpdater.
            float[] cropRect = PracticeRecording.INSTANCE.computeCropRect(width, height);
            recorder.handler.post(new RegionUpdater(recorder, width, height, cropRect));
        }
    }

    @Override
    public void onCapturedContentVisibilityChanged(boolean isVisible) {
        if (PracticeRecording.mediaProjection != projection) return;
        PracticeRecording.pendingFrame = isVisible;
        // Hiding does not stop recording at once: ScheduledAction kind 1 runs 1.5 s later and
        // stops only if pendingFrame is still false, so a brief hide is tolerated.
        if (!isVisible) {
            PracticeRecording.mainHandler.postDelayed(new ScheduledAction(1), 1500L);
        }
    }

    @Override
    public void onStop() {
        // This is skipped while finalizing, so a projection that ends during finalization does not
        // call stop again.
        if (PracticeRecording.mediaProjection != projection || PracticeRecording.finalizing) return;
        PracticeRecording.INSTANCE.stop(true, StopAction.STOP);
    }
}
