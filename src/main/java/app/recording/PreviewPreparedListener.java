/*
 * Runs once the preview video has loaded. It restores the saved playback position, sizes the
 * preview seek bar to the video's duration, and enables the play button and seek bar only when no
 * export is in progress.
 */
package app.recording;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RecordingEditorActivity activity;

    public PreviewPreparedListener(RecordingEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        int defaultTab = RecordingEditorActivity.DEFAULT_TAB;
        RecordingEditorActivity activity = this.activity;

        Intrinsics.checkNotNullParameter(activity, "this$0");

        VideoView videoView = activity.videoView;
        if (videoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        // Example: a resumePosition of 0 or below seeks to 1 ms, while 4200 seeks to 4200 ms.
        int savedPosition = activity.resumePosition;
        // never seek to 0 so the first frame is shown
        videoView.seekTo(savedPosition < 1 ? 1 : savedPosition);
        ProgressBar previewProgressBar = activity.previewSeek;
        if (previewProgressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewSeek");
            throw null;
        }
        // Setting the max to the duration in milliseconds lets seek bar progress map one to one
        // onto VideoView positions.
        VideoView videoView2 = activity.videoView;
        if (videoView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        // 设置最大进度
        previewProgressBar.setMax(videoView2.getDuration());

        View playPreview = activity.playPreview;
        if (playPreview == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playPreview");
            throw null;
        }
        // Both controls stay disabled while exporting; they are checked again each time a preview
        // is prepared.
        playPreview.setEnabled(!activity.isExporting);
        View previewSeekbar = activity.previewSeek;
        if (previewSeekbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewSeek");
            throw null;
        }
        previewSeekbar.setEnabled(!activity.isExporting);
    }
}
