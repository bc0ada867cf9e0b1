/*
 * result holds either a failure wrapped by Result or the share Uri itself, so exceptionOrNull
 * decides the branch before the cast. The MIME type and the chooser title both follow isAudio().
 * The read-grant flag lets the chosen app open the FileProvider Uri.
 */
package encoder;

import android.content.Intent;
import android.net.Uri;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import f2.Result;

/**
 * Main-thread end of the editor's share copy (kind 7, posted by TaskRunnable 18): a failure shows
 * its message in the status line; a FileProvider Uri opens the system share sheet for the copy.
 * Nothing happens once the editor is destroyed.
 */
public final class EditorCallback implements Runnable {
    public final RecordingEditorActivity activity;
    public final int kind;
    public final Object result;

    public EditorCallback(RecordingEditorActivity activity, int kind, Object result) {
        this.activity = activity;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        RecordingEditorActivity activity = this.activity;
        // The destroyed check comes first, so a copy that finishes after the editor closed touches
        // no views and starts no activity.
        if (activity.destroyed) {
            return;
        }
        Throwable error = Result.exceptionOrNull(result);
        if (error != null) {
            // An error whose message is null sets empty text.
            activity.statusText.setText(error.getMessage());
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(activity.isAudio() ? "audio/mp4" : "video/mp4")
                .putExtra(Intent.EXTRA_STREAM, (Uri) result)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send,
                activity.isAudio() ? "\u5206\u4eab\u97f3\u9891" : "\u5206\u4eab\u89c6\u9891"));
    }
}
