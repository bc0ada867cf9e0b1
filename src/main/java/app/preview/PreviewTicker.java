package app.preview;

import android.view.View;
import android.widget.VideoView;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

/**
 * The editor's preview clock (kind 14), posted in onCreate and removed in onDestroy. While the
 * user holds the preview bar (previewPrepared) the bar is left alone. The play overlay shows only
 * while playback is paused and the play button is enabled.
 */
public final class PreviewTicker implements Runnable {
    public final int kind;
    public final RecordingEditorActivity activity;

    public PreviewTicker(int kind, RecordingEditorActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        RecordingEditorActivity activity = this.activity;
        if (activity.destroyed) {
            return;
        }
        VideoView video = activity.videoView;
        if (video != null) {
            int position = video.getCurrentPosition();
            if (!activity.previewPrepared) {
                activity.previewSeek.setProgress(position);
            }
            activity.previewTime.setText(RecordingEditorActivity.formatTime(activity, position) + " / "
                    + RecordingEditorActivity.formatTime(activity, video.getDuration()));
            boolean playing = video.isPlaying();
            activity.playPreview.setText(playing ? "\u6682\u505c" : "\u64ad\u653e");
            activity.playOverlay.setVisibility(playing ? View.GONE : View.VISIBLE);
            activity.playOverlay.setEnabled(!playing && activity.playPreview.isEnabled());
        }
        // A delay above 0 keeps the clock from running back-to-back on the main thread.
        activity.handler.postDelayed(this, 250L);
    }
}
