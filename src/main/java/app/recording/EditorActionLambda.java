/*
 * Runs one of four editor button actions against a shared editor activity, chosen by the kind code
 * fixed at construction. Kind 0 toggles preview playback, kind 1 starts or cancels the export of
 * the rendered preview, and kind 2 calls showExitDialog. Any other kind opens an options list
 * whose clicks go to an EditorActionListener built with kind 6. Each branch reads activity fields
 * directly and throws an uninitialized-property exception if a view or model field it needs has
 * not been set.
 */
package app.recording;

import app.media.FileStore;
import android.os.Build;
import android.view.View;
import android.widget.VideoView;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.content.ContextCompat;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EditorActionLambda extends Lambda implements Function0 {
    /**
     * Any value other than 0, 1 or 2, including negatives, falls through to the options menu.
     */
    public final int kind;
    public final RecordingEditorActivity activity;

    public EditorActionLambda(RecordingEditorActivity editorActivity, int i) {
        super(0);
        this.kind = i;
        this.activity = editorActivity;
    }

    @Override
    public final Object invoke() {
        RecordingEditorActivity activity = this.activity;

        switch (kind) {
            case 0: {
                VideoView video = activity.videoView;
                if (video == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("video");
                    throw null;
                }
                // A playing preview is paused; otherwise playback resumes from the current
                // position.
                if (video.isPlaying()) {
                    VideoView video1 = activity.videoView;
                    if (video1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                    video1.pause();
                } else {
                    VideoView video1 = activity.videoView;
                    if (video1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                    // Example: a 60000 ms clip stopped at 59950 ms gives 59950 >= 59900, so it
                    // seeks to 0 before start; stopped at 59800 ms it resumes in place.
                    int currentPosition = video1.getCurrentPosition();
                    VideoView video2 = activity.videoView;
                    if (video2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                    // restart from the beginning when playback has (almost) reached the end
                    if (currentPosition >= video2.getDuration() - 100) {
                        VideoView video3 = activity.videoView;
                        if (video3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("video");
                            throw null;
                        }
                        video3.seekTo(0);
                    }
                    VideoView video3 = activity.videoView;
                    if (video3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                    video3.start();
                }
                return Unit.INSTANCE;
            }

            case 1: {
                // While an export runs, the same button cancels it; a new export also needs a
                // rendered preview file and an enabled save view.
                if (activity.isExporting) {
                    activity.cancelExport();
                } else if (activity.previewFile != null) {
                    View localView = activity.save;
                    if (localView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("save");
                        throw null;
                    }
                    if (localView.isEnabled()) {
                        RecordingWork work = activity.work;
                        if (work == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("work");
                            throw null;
                        }
                        if (activity.store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        // Export goes ahead only when the work's owner still equals the signed-in
                        // user id; on a mismatch the click does nothing.
                        String userId = FileStore.getUserId();
                        if (Intrinsics.areEqual(work.owner, userId)) {
                            VideoView video = activity.videoView;
                            if (video == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("video");
                                throw null;
                            }
                            // The pause happens before the permission check, so the preview stops
                            // even when the permission request is launched instead of the export.
                            video.pause();
                            // Below API 29, writing to shared storage needs
                            // WRITE_EXTERNAL_STORAGE; if checkSelfPermission does not return 0
                            // (PERMISSION_GRANTED), the request launcher starts and startExport is
                            // not called here.
                            if (Build.VERSION.SDK_INT < 29
                                    && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                                activity.permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
                            } else {
                                activity.startExport();
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }

            case 2:
                RecordingEditorActivity.showExitDialog(activity);
                return Unit.INSTANCE;

            default: {
                // The whole options list is suppressed during an export.
                if (!activity.isExporting) {
                    Builder builder = new Builder(activity);
                    // Each item's position is the which index that the listener's default branch
                    // receives, so a reordered array must be mirrored there.
                    CharSequence[] items = new String[]{"重命名", "重置调音", "删除作品"};

                    // Kind 6 is none of the listener's numbered cases 0 to 5, so these clicks land
                    // in its default branch.
                    EditorActionListener optionsListener = new EditorActionListener(activity, 6);


                    builder.setItems(items, optionsListener);

                    builder.show();
                }
                return Unit.INSTANCE;
            }
        }
    }

}
