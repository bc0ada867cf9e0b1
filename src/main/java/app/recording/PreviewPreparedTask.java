/*
 * Finishes a background preview render. If the activity is alive, the token is unset and the
 * snapshot is still owned by the current user, it hides the progress view. On success it switches
 * the video to the new file at the requested position, deletes the previous preview file and
 * enables saving. On failure it reports the error and keeps the old preview.
 */
package app.recording;

import app.media.FileStore;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import f2.Result;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 预览文件准备完成后在主线程执行的收尾任务。
 * activity 为宿主 RecordingEditorActivity；token 为取消标记；
 * snapshot 用于校验作品是否仍属于当前用户；result 为准备结果；
 * target 为新的预览文件；seekPosition 为需要 seek 到的播放位置。
 */
public final class PreviewPreparedTask implements Runnable {
    public final RecordingEditorActivity activity;
    public final AtomicBoolean token;
    public final RecordingWork snapshot;
    public final File target;
    /**
     * Holds either a success value or a failure; only Result.exceptionOrNull is applied to it, and
     * the value itself is never read.
     */
    public final Object result;
    public final int seekPosition;

    public PreviewPreparedTask(RecordingEditorActivity editorActivity, AtomicBoolean atomicBoolean, RecordingWork whole, File file, Object obj, int i) {
        this.activity = editorActivity;
        this.token = atomicBoolean;
        this.snapshot = whole;
        this.target = file;
        this.result = obj;
        this.seekPosition = i;
    }

    @Override
    public final void run() {
        int defaultTab = RecordingEditorActivity.DEFAULT_TAB;

        RecordingEditorActivity activity = this.activity;
        AtomicBoolean atomicBoolean = this.token;
        RecordingWork whole = this.snapshot;
        File file = this.target;

        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(atomicBoolean, "$token");
        Intrinsics.checkNotNullParameter(whole, "$snapshot");
        Intrinsics.checkNotNullParameter(file, "$target");

        // only promote the preview while the activity is alive, the token is not cancelled
        // and the work still belongs to the current user; otherwise the target file is dropped.
        if (!activity.destroyed && !atomicBoolean.get()) {
            if (activity.store == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            String userId = FileStore.getUserId();
            // Ownership is checked on the snapshot taken when the render started, not on
            // activity.work, so a change of user between start and finish discards the result.
            if (Intrinsics.areEqual(whole.owner, userId)) {
                View progress = activity.progress;
                if (progress == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progress.setVisibility(View.GONE);
                Object result = this.result;
                // A failed result returns early without deleting the target; only the three failed
                // guards above reach the delete at the end.
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    File previous = activity.previewFile;

                    VideoView video = activity.videoView;
                    if (video == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                    // Playback stops before previewFile and the video URI change, and the previous
                    // file is deleted only after the video has switched to the new one.
                    video.stopPlayback();
                    activity.previewFile = file;
                    video = activity.videoView;
                    if (video == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                    video.setVideoURI(Uri.fromFile(file));
                    video = activity.videoView;
                    if (video == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                    video.seekTo(this.seekPosition);
                    if (previous != null) {
                        previous.delete();
                    }
                    TextView status = activity.statusText;
                    if (status == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    status.setText("草稿已保存 \u00b7 播放预览，听听调音效果");
                    View save = activity.save;
                    if (save == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("save");
                        throw null;
                    }
                    // Saving is enabled only here, after a successful preview, which
                    // EditorActionLambda requires before it starts an export.
                    save.setEnabled(true);
                    return;
                }
                TextView status2 = activity.statusText;
                if (status2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                // On failure, previewFile and the video are left as they were, so the earlier
                // preview stays usable and save is not changed.
                status2.setText("试听准备失败：" + error.getMessage() + "。原始素材已保留。");
                return;
            }
        }
        // Reached only when a guard above fails, so a render that was cancelled or overtaken by a
        // user change leaves no file behind.
        file.delete();
    }
}
