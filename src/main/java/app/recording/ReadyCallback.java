/*
 * Completion callback given to CameraPreviewController.show. It forwards the preview result only
 * if its preparation is still current: the same controller is still PracticeRecording.camera, the
 * generation is unchanged, the state is ready and the session id matches path. Otherwise the
 * caller gets a cancellation failure. The BooleanRef is shared with RecordingCallback's error
 * path, so the caller's callback runs at most once.
 */
package app.recording;

import kotlin.jvm.internal.Ref;

import kotlin.Result.Failure;
import f2.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * 摄像头预览就绪回调：仍是同一次准备时返回状态，否则返回已取消。
 */
public final class ReadyCallback extends Lambda implements Function1 {

    public final CameraPreviewController session;
    public final int sessionId;
    public final String path;
    public final Ref.BooleanRef store;
    public final Function1 callback;

    @Override
    public final Object invoke(Object result) {
        Object value = ((Result) result).value;
        if (PracticeRecording.camera == this.session && this.sessionId == PracticeRecording.generation && Intrinsics.areEqual(PracticeRecording.state, "ready")) {
            RecordingWork current = PracticeRecording.session;
            if (Intrinsics.areEqual(current != null ? current.id : null, this.path)) {
                boolean failed = value instanceof Failure;
                // A failed preview clears the global camera, so later steps never see a controller
                // that did not become ready.
                if (failed) {
                    PracticeRecording.camera = null;
                }
                if (!failed) {
                    // On success the raw result is replaced by the current status JSON.
                    value = PracticeRecording.INSTANCE.buildStatus(null);
                }
                RecordingCallback.deliverOnce(this.store, this.callback, value);
                return Unit.INSTANCE;
            }
        }
        IllegalStateException error = new IllegalStateException("录制准备已取消");
        RecordingCallback.deliverOnce(this.store, this.callback, new Failure(error));
        return Unit.INSTANCE;
    }

    public ReadyCallback(CameraPreviewController session, int sessionId, String path, Ref.BooleanRef store, Function1 callback) {
        super(1);
        this.session = session;
        this.sessionId = sessionId;
        this.path = path;
        this.store = store;
        this.callback = callback;
    }
}
