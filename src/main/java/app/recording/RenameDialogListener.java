/*
 * Handles the confirming button of two editor dialogs; which form applies depends on the
 * constructor used. The rename form trims the text, keeps at most 100 characters and, if anything
 * remains, sets the work's title and title view. It then writes the work and broadcasts
 * RECORDING_WORKS_CHANGED. The other form passes its file to shareFile.
 */
package app.recording;

import app.bridge.BridgeEvent;
import app.bridge.HomeEventBus;
import app.media.FileStore;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;

/**
 * 作品编辑页（RecordingEditorActivity）使用的对话框点击监听器。
 * kind 0：重命名弹窗的"保存"确认——校验输入后更新作品标题并写盘；
 * kind 1：对给定文件调用 shareFile。
 */
public final class RenameDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Holds an EditText for kind 0 and a File for kind 1; onClick casts it according to kind.
     */
    public final Object payload;
    public final RecordingEditorActivity activity;

    /** kind 0 重命名保存 */
    public RenameDialogListener(EditText input, RecordingEditorActivity editorActivity) {
        this.kind = 0;
        this.payload = input;
        this.activity = editorActivity;
    }

    /** kind 1 分享 */
    public RenameDialogListener(RecordingEditorActivity editorActivity, File file) {
        this.kind = 1;
        this.activity = editorActivity;
        this.payload = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecordingEditorActivity activity = this.activity;
        Object payload = this.payload;

        int defaultTab = RecordingEditorActivity.DEFAULT_TAB;
        if (kind == 0) {
            EditText input = (EditText) payload;
            Intrinsics.checkNotNullParameter(input, "$input");
            Intrinsics.checkNotNullParameter(activity, "this$0");
            // Example: "  My take  " trims to "My take"; a 150-character name is cut to its first
            // 100 characters.
            String title = StringsKt.take(StringsKt.trim(input.getText().toString()).toString(), 100);
            // 空标题视为取消，维持原标题不变
            if (!StringsKt.isBlank(title)) {
                // update the work title, persist it and broadcast the change.
                RecordingWork work = activity.work;
                if (work == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("work");
                    throw null;
                }
                // Unlike the save and exit paths in EditorActionListener, there is no owner check
                // before writing.
                work.title = title;
                TextView workName = activity.titleView;
                if (workName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("workTitle");
                    throw null;
                }
                workName.setText(title);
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
                store.writeWork(work2);
                HomeEventBus.emit(BridgeEvent.RECORDING_WORKS_CHANGED, null);
            }
            return;
        }
        // Any kind other than 0 is treated as the share form.
        Intrinsics.checkNotNullParameter(activity, "this$0");
        File source = (File) payload;
        Intrinsics.checkNotNullParameter(source, "$source");
        activity.shareFile(source);
    }
}
