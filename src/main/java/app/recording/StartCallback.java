/*
 * Lambda whose behaviour depends on kind; its receiver and state fields change type with it. Kind
 * 0 takes a start offset and posts a StartRecordingTask to the main thread. Kind 1 turns a
 * RecordingWork result into summary JSON for its caller. Kind 2 handles the microphone permission
 * result and starts a test recording on the IO executor. Any other kind forwards an activity
 * result once a permission is granted.
 */
package app.recording;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.Lifecycle;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Ref;

import app.bridge.ResolveCallback;
import app.media.FileStore;

import kotlin.Result.Failure;
import f2.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 录制相关回调：0 开始录制，1 汇总作品结果，2 麦克风权限结果后开始试音，其余转发页面返回结果。
 */
public final class StartCallback extends Lambda implements Function1 {
    public final int kind;
    /**
     * Holds the callback, or the work for kind 0; state holds the FileStore, activity or
     * ActivityResult, as each kind needs.
     */
    public final Object receiver;
    public final Object state;

    @Override
    public final Object invoke(Object p) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                double of = ((Number) p).doubleValue();
                // Posting moves the state change onto the main thread, where StartRecordingTask
                // checks the countdown state again.
                PracticeRecording.mainHandler.post(new StartRecordingTask((RecordingWork) this.receiver, of, (FileStore) this.state));
                return unit;
            }
            case 1: {
                Object value = ((Result) p).value;
                // A Failure is passed on unchanged; only a successful work is summarised against
                // the store.
                Object summary = !(value instanceof Failure) ? ((RecordingWork) value).toSummaryJson((FileStore) this.state) : value;
                ((Function1) receiver).invoke(new Result(summary));
                return unit;
            }
            case 2: {
                boolean granted = (Boolean) p;
                Function1 callback = (Function1) this.receiver;
                if (!granted) {
                    // 用户拒绝麦克风权限，直接返回失败
                    PracticeRecording.audioPending = false;
                    IllegalStateException error = new IllegalStateException("需要麦克风权限来试音");
                    callback.invoke(new Result(new Failure(error)));
                } else {
                    AppCompatActivity activity = (AppCompatActivity) this.state;
                    // The lifecycle check rejects a permission result that arrives after the page
                    // has fallen below STARTED.
                    if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        // 已授权且页面仍在前台，在 IO 线程开始试音录音
                        PracticeRecording.activityRef = new WeakReference<>(activity);
                        // These flags, captureRef and sharedRef are shared by the capture task,
                        // its completion action and the CancelPlaybackAction kept in
                        // PracticeRecording.pendingTask.
                        AtomicBoolean completed = new AtomicBoolean(false);
                        AtomicBoolean cancelled = new AtomicBoolean(false);
                        AtomicReference captureRef = new AtomicReference<>();
                        Ref.ObjectRef sharedRef = new Ref.ObjectRef();
                        // The nanoTime suffix gives each test capture its own file in the cache
                        // directory.
                        File file = new File(activity.getCacheDir(), "recording-test-" + System.nanoTime() + ".wav");
                        PreviewCleanupAction completion = new PreviewCleanupAction(completed, sharedRef, file, (ResolveCallback) callback);
                        // pendingTask is set before the capture is queued, so it already exists
                        // when the IO task starts.
                        PracticeRecording.pendingTask = new CancelPlaybackAction(cancelled, completion, captureRef, sharedRef);
                        PracticeRecording.ioExecutor.execute(new AudioCaptureTask(activity, captureRef, cancelled, file, completed, sharedRef, completion));
                    } else {
                        // 页面已不在前台，试音中断
                        PracticeRecording.audioPending = false;
                        IllegalStateException error = new IllegalStateException("试音已中断");
                        callback.invoke(new Result(new Failure(error)));
                    }
                }
                return unit;
            }
            default: {
                boolean granted = (Boolean) p;
                Function2 callback = (Function2) this.receiver;
                if (granted) {
                    ActivityResult result = (ActivityResult) this.state;
                    callback.invoke(result.getResultCode(), result.getData());
                } else {
                    // A denied permission is reported as result code 0, the value of
                    // Activity.RESULT_CANCELED, with no data.
                    callback.invoke(0, null);
                }
                return unit;
            }
        }
    }

    public StartCallback(Object receiver, int kind, Object state) {
        super(1);
        this.kind = kind;
        this.receiver = receiver;
        this.state = state;
    }
}
