package app.recording;

import android.media.MediaPlayer;

import org.json.JSONObject;

/**
 * On normal end of the preview, reports the current recording status as a success.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
  public final n2.l_2 complete;

  public PlaybackCompletionListener(final PreviewCleanupAction complete) {
    super();
    final PracticeRecording instance = PracticeRecording.INSTANCE;
    this.complete = complete;
  }

  @Override
  public final void onCompletion(final MediaPlayer mediaPlayer) {
    final PracticeRecording instance = PracticeRecording.INSTANCE;
    final n2.l_2 complete = this.complete;
    o2.d.e(complete, "$complete");
    final JSONObject object = PracticeRecording.buildStatus(null);
    complete.d(new f2.d(object));
  }
}
