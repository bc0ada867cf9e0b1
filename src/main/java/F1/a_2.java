package F1;

import android.view.View;

import app.recording.CameraPreviewController;
import app.recording.PracticeRecording;

/**
 * Click on the preview's switch button (kind 3): binds the other camera. A failure leaves the
 * current camera bound and is shown to the page.
 */
public final class a_2 implements View.OnClickListener {
    public final int kind;
    public final CameraPreviewController controller;

    public a_2(int kind, CameraPreviewController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        try {
            controller.bindUseCases(!controller.isFrontCamera);
        } catch (Throwable error) {
            PracticeRecording.notifyState(error.getMessage());
        }
    }
}
