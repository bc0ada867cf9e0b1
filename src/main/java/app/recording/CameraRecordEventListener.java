package app.recording;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import f2.Result;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Events of the camera recording (kind 1): Start begins the recording phase; Finalize clears the
 * controller's recording and hands the outcome to the stop that closed it, or, when the recording
 * ended by itself with an error, to the error callback.
 */
public final class CameraRecordEventListener implements Consumer<VideoRecordEvent> {
    public final Function0 onStart;
    public final CameraPreviewController controller;
    public final Function1 onError;
    public final int kind;

    public CameraRecordEventListener(Function0 onStart, CameraPreviewController controller, Function1 onError, int kind) {
        this.onStart = onStart;
        this.controller = controller;
        this.onError = onError;
        this.kind = kind;
    }

    @Override
    public void accept(VideoRecordEvent event) {
        if (event instanceof VideoRecordEvent.Start) {
            onStart.invoke();
        } else if (event instanceof VideoRecordEvent.Finalize) {
            VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) event;
            controller.recording = null;
            Throwable error = null;
            if (finalize.hasError()) {
                error = finalize.getCause() != null ? finalize.getCause()
                        : new IllegalStateException("\u6444\u50cf\u5934\u5f55\u5236\u5931\u8d25\uff1a" + finalize.getError());
            }
            Function1 pending = controller.pendingCallback;
            controller.pendingCallback = null;
            if (pending != null) {
                pending.invoke(new Result(error != null ? new Failure(error) : Unit.INSTANCE));
            } else if (error != null) {
                onError.invoke(error);
            }
        }
    }
}
