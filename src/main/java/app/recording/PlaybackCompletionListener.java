/*
 * Turns the end of MediaPlayer playback into a success result: the completion callback receives
 * the status JSON that PracticeRecording.buildStatus returns for a null argument.
 */
package app.recording;

import f2.Result;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.media.MediaPlayer;

import org.json.JSONObject;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
  public final Function1 complete;

  public PlaybackCompletionListener(final PreviewCleanupAction complete) {
    super();
    final PracticeRecording instance = PracticeRecording.INSTANCE;
    this.complete = complete;
  }

  @Override
  public final void onCompletion(final MediaPlayer mediaPlayer) {
    final PracticeRecording instance = PracticeRecording.INSTANCE;
    final Function1 complete = this.complete;
    Intrinsics.checkNotNullParameter(complete, "$complete");
    // The player itself is not touched here; only the status is passed on.
    final JSONObject object = PracticeRecording.buildStatus(null);
    complete.invoke(new Result(object));
  }
}
