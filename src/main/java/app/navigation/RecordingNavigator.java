package app.navigation;

import android.app.Activity;
import android.content.Intent;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

/**
 * Opens stored works in the recording editor.
 */
public final class RecordingNavigator {
    private RecordingNavigator() {
    }

    /**
     * Starts the editor for the work; newRecording marks a draft that was just recorded. The
     * editor reads both extras back under the same names.
     */
    public static void openEditor(Activity activity, String workId, boolean newRecording) {
        Intent intent = new Intent(activity, RecordingEditorActivity.class);
        intent.putExtra("id", workId);
        intent.putExtra("newRecording", newRecording);
        activity.startActivity(intent);
    }
}
