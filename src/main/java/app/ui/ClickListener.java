/*
 * One listener class serves several buttons: the kind picks the branch, and target is cast to the
 * type that branch needs. A kind paired with the wrong target therefore fails with
 * ClassCastException at click time. Any kind not listed, not only 8, falls to the error-panel
 * branch.
 */
package app.ui;

import android.view.View;

import app.recording.CameraPreviewController;
import app.recording.EditorActionLambda;
import app.recording.PracticeRecording;
import com.drarania.harmonicahome.recording.RecordingEditorActivity;
import com.drarania.harmonicahome.web.WebPageActivity;
import com.drarania.harmonicahome.web.WebPane;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click listeners: 3 camera preview's switch button (binds the other camera; a failure leaves the
 * current camera bound and is shown to the page), 4 preview overlay (play/pause), 5 runs a Function0, 7 toolbar back of a web
 * page, 8 "back home" button of a WebPane's error panel.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 3: {
                CameraPreviewController controller = (CameraPreviewController) this.target;
                try {
                    // The negated flag asks for the other camera. Catching Throwable keeps a
                    // failed rebind from escaping the click handler and sends its message through
                    // notifyState instead.
                    controller.bindUseCases(!controller.isFrontCamera);
                } catch (Throwable error) {
                    PracticeRecording.notifyState(error.getMessage());
                }
                return;
            }
            case 4:
                // The overlay toggles playback like the play button.
                new EditorActionLambda((RecordingEditorActivity) this.target, 0).invoke();
                return;
            case 5:
                ((Function0) this.target).invoke();
                return;
            case 7:
                ((WebPageActivity) this.target).goBackOrFinish();
                return;
            default: {
                // Reloads the pane's start page, then asks the host for the home tab (a page
                // activity gives way to the tab host).
                WebPane pane = (WebPane) this.target;
                // A pane with no initial URL is not reloaded, but it still asks for the home tab.
                if (pane.initialUrl != null) {
                    pane.loadUri(pane.initialUrl);
                }
                // With no delegate this throws the uninitialized-property error for "host", so
                // openTab is never called on null.
                if (pane.delegate == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("host");
                    throw null;
                }
                pane.delegate.openTab(0);
            }
        }
    }
}
