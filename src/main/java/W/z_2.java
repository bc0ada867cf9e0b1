package W;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.Observer;

import app.recording.CameraPreviewController;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

import kotlin.Result.Failure;
import kotlin.Unit;

/**
 * Runs on the main executor when ProcessCameraProvider is available (kind 6): binds the preview,
 * then reports success once the preview streams, or failure after the start timeout.
 */
public final class z_2 implements Runnable {
    /** How long the preview may take to start streaming. */
    private static final long START_TIMEOUT_MS = 8_000L;

    public final CameraPreviewController controller;
    public final int kind;
    public final ListenableFuture future;

    public z_2(CameraPreviewController controller, int kind, ListenableFuture future) {
        this.controller = controller;
        this.kind = kind;
        this.future = future;
    }

    @Override
    public void run() {
        CameraPreviewController controller = this.controller;
        // Nothing is bound for a controller that was released or already answered.
        if (controller.released || controller.resultCallback == null) {
            return;
        }
        try {
            ProcessCameraProvider provider;
            try {
                provider = (ProcessCameraProvider) future.get();
            } catch (ExecutionException error) {
                throw error.getCause() != null ? error.getCause() : error;
            }
            controller.cameraProvider = provider;
            controller.bindUseCases(controller.isFrontCamera);
            Observer<PreviewView.StreamState> observer = state -> {
                if (state == PreviewView.StreamState.STREAMING) {
                    controller.deliverResult(Unit.INSTANCE);
                }
            };
            controller.streamStateObserver = observer;
            controller.mainHandler.postDelayed(controller.timeoutTask, START_TIMEOUT_MS);
            controller.previewView.getPreviewStreamState().observe(controller.activity, observer);
        } catch (Throwable error) {
            controller.deliverResult(new Failure(error));
        }
    }
}
