/*
 * Handles dialog button and list clicks for the recording editor, with the action fixed by a kind
 * code given at construction. Kinds 0 to 2 save the draft, leave while discarding edits, or delete
 * the work. They share one pattern: the work runs in a try, any Throwable becomes a Result
 * failure, success broadcasts RECORDING_WORKS_CHANGED and then cancels the export or finishes the
 * activity, and failure writes a message into the status text. Kinds 3 to 5 leave, open the app's
 * system settings page or share the preview. Any other kind serves the options list and opens
 * further dialogs.
 */
package app.recording;

import app.bridge.BridgeEvent;
import app.bridge.HomeEventBus;
import app.media.FileStore;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import androidx.appcompat.app.AlertDialog.Builder;
import f2.Result;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public final class EditorActionListener implements DialogInterface.OnClickListener {
    /**
     * Cases 0 to 5 are explicit; every other value, such as the 6 used by the options list,
     * reaches the default branch.
     */
    public final int kind;
    public final RecordingEditorActivity activity;

    public EditorActionListener(RecordingEditorActivity editorActivity, int i) {
        this.kind = i;
        this.activity = editorActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Starts as Unit, meaning success; a catch block replaces it with a Failure, which
        // Result.exceptionOrNull later unwraps to pick the outcome.
        Object result = Unit.INSTANCE;
        RecordingEditorActivity activity = this.activity;
        int defaultTab = RecordingEditorActivity.DEFAULT_TAB;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        switch (this.kind) {
            case 0: {
                try {
                    RecordingWork work = activity.work;
                    if (work == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("work");
                        throw null;
                    }
                    String owner = work.owner;
                    if (activity.store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    // Saving is refused when the signed-in user has changed since the work was
                    // opened; the IllegalStateException is caught below and its message is shown
                    // in the status text.
                    if (!Intrinsics.areEqual(owner, FileStore.getUserId())) {
                        throw new IllegalStateException("登录状态已变更，请重新打开作品");
                    }
                    FileStore store = activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    RecordingWork work2 = activity.work;
                    if (work2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("work");
                        throw null;
                    }
                    // Only a successful write is broadcast and followed by leaving the screen; a
                    // failed write keeps the editor open with the error shown.
                    store.writeWork(work2);
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                // A null here means the try block finished without throwing.
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    HomeEventBus.emit(BridgeEvent.RECORDING_WORKS_CHANGED, null);
                    // While an export is running, cancelExport is called in place of finish.
                    if (activity.isExporting) {
                        activity.cancelExport();
                    } else {
                        activity.finish();
                    }
                } else {
                    TextView status = activity.statusText;
                    if (status == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    // The draft stays unsaved and the editor stays open, so the user can try
                    // again.
                    status.setText("草稿保存失败：" + error.getMessage());
                }
                return;
            }
            case 1: {
                try {
                    RecordingWork work = activity.work;
                    if (work == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("work");
                        throw null;
                    }
                    String owner = work.owner;
                    if (activity.store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    if (!Intrinsics.areEqual(owner, FileStore.getUserId())) {
                        throw new IllegalStateException("登录状态已变更，请重新打开作品");
                    }
                    // For a new recording, leaving means discarding it: any queued render callback
                    // is removed, cancelFlag is set and playback stops, then the work is deleted
                    // by id.
                    if (activity.newRecording) {
                        Runnable pending = activity.pendingRender;
                        if (pending != null) {
                            activity.handler.removeCallbacks(pending);
                        }
                        activity.cancelFlag.set(true);
                        VideoView video = activity.videoView;
                        if (video == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("video");
                            throw null;
                        }
                        video.stopPlayback();
                        FileStore store = activity.store;
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        RecordingWork work2 = activity.work;
                        if (work2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("work");
                            throw null;
                        }
                        store.deleteWork(work2.id);
                    } else {
                        FileStore store = activity.store;
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        RecordingWork originalWork = activity.originalWork;
                        if (originalWork == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("originalWork");
                            throw null;
                        }
                        store.writeWork(originalWork);
                    }
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    // The same exit path as case 0: listeners learn that the works list changed
                    // before the editor goes away.
                    HomeEventBus.emit(BridgeEvent.RECORDING_WORKS_CHANGED, null);
                    if (activity.isExporting) {
                        activity.cancelExport();
                    } else {
                        activity.finish();
                    }
                } else {
                    TextView status = activity.statusText;
                    if (status == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    status.setText("无法退出：" + error.getMessage());
                    // The cancel steps may already have run, so renderPreview is called again to
                    // rebuild the preview.
                    if (activity.newRecording) {
                        activity.renderPreview();
                    }
                }
                return;
            }
            case 2: {
                // Cancelling and stopping playback happen outside the try, so they take effect
                // even if the delete then fails; unlike cases 0 and 1, there is no owner check.
                activity.cancelFlag.set(true);
                VideoView video = activity.videoView;
                if (video == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("video");
                    throw null;
                }
                video.stopPlayback();
                try {
                    FileStore store = activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    RecordingWork work = activity.work;
                    if (work == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("work");
                        throw null;
                    }
                    store.deleteWork(work.id);
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    HomeEventBus.emit(BridgeEvent.RECORDING_WORKS_CHANGED, null);
                    if (activity.isExporting) {
                        activity.cancelExport();
                    } else {
                        activity.finish();
                    }
                } else {
                    TextView status = activity.statusText;
                    if (status == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    // Unlike the other two failures, the message is shown without a prefix.
                    status.setText(error.getMessage());
                }
                return;
            }
            case 3: {
                // Leaves without saving anything and without broadcasting a change.
                if (activity.isExporting) {
                    activity.cancelExport();
                } else {
                    activity.finish();
                }
                return;
            }
            case 4: {
                // Opens the system application-details screen for this package.
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + activity.getPackageName())));
                return;
            }
            case 5: {
                // Sharing needs an existing preview file; with none, the click is ignored.
                File file = activity.previewFile;
                if (file != null) {
                    activity.shareFile(file);
                }
                return;
            }
            default: {
                // options menu: 0 rename, 1 reset mix, 2 delete
                if (i != 0) {
                    if (i != 1) {
                        // Delete asks for confirmation first; only the positive button, through
                        // kind 2, performs the deletion, and cancel does nothing.
                        if (i == 2) {
                            Builder builder = new Builder(activity);
                            builder.setTitle("删除这份作品？");
                            builder.setMessage("将删除本机录制素材和草稿，已保存到相册的视频不受影响。");
                            EditorActionListener confirmListener = new EditorActionListener(activity, 2);
                            builder.setPositiveButton("删除", confirmListener);
                            builder.setNegativeButton("取消", null);
                            builder.show();
                        }
                    } else {
                        RecordingWork work = activity.work;
                        if (work == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("work");
                            throw null;
                        }
                        // Reset puts a fresh RecordingMix on the work and moves the sliders to
                        // 100, 35, 30 and 300. Under the slider listener's formulas these read
                        // back as performance 1.0, accompaniment 0.35, strength 0.3 and offset 0
                        // ms. setProgress from code reports fromUser false, so the mix is not
                        // recomputed there, and preparePreview runs once here.
                        work.mix = new RecordingMix();
                        // Indexes 0 to 3 must exist; a shorter list throws
                        // IndexOutOfBoundsException.
                        ArrayList sliders = activity.sliders;
                        ((SeekBar) sliders.get(0)).setProgress(100);
                        ((SeekBar) sliders.get(1)).setProgress(35);
                        ((SeekBar) sliders.get(2)).setProgress(30);
                        ((SeekBar) sliders.get(3)).setProgress(300);
                        activity.preparePreview();
                    }
                } else {
                    // Rename fills an EditText with the current title; the Save button's
                    // RenameDialogListener trims the new name, caps its length and saves it.
                    EditText input = new EditText(activity);
                    RecordingWork work = activity.work;
                    if (work == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("work");
                        throw null;
                    }
                    input.setText(work.title);
                    Builder builder = new Builder(activity);
                    builder.setTitle("作品名称");
                    builder.setView(input);
                    RenameDialogListener renameListener = new RenameDialogListener(input, activity);
                    builder.setPositiveButton("保存", renameListener);
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
                return;
            }
        }
    }
}
