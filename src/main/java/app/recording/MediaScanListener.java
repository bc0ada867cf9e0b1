/*
 * Links a finished media scan to the editor. The scanned path string is ignored; the uri, together
 * with the stored activity and source file, is posted through the activity's handler as a
 * TaskRunnable built with code 19.
 */
package app.recording;

import app.media.TaskRunnable;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * 录制作品编辑页（RecordingEditorActivity）的系统媒体扫描回调监听器。
 * 扫描完成后，把结果 uri 与 source 文件交回主线程处理。
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final RecordingEditorActivity activity;
    public final File source;

    public MediaScanListener(RecordingEditorActivity editorActivity, File file) {
        this.activity = editorActivity;
        this.source = file;
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        int defaultTab = RecordingEditorActivity.DEFAULT_TAB;

        RecordingEditorActivity activity = this.activity;
        File source = this.source;

        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(source, "$source");
        // The follow-up runs on the handler's thread rather than in the scanner callback; the uri
        // is null when the scan failed.
        activity.handler.post(new TaskRunnable(uri, activity, source, 19));
    }
}
