/*
 * Finishes a sample preview once. On the first call it releases the held MediaPlayer, deletes the
 * temporary file, clears PracticeRecording's pending-audio state and forwards the result value to
 * the outer callback. Later calls on the same instance do nothing, for example a cancel that
 * arrives after playback has already finished.
 */
package app.recording;

import app.bridge.ResolveCallback;
import f2.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import android.media.MediaPlayer;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PreviewCleanupAction extends Lambda implements Function1 {
  public final AtomicBoolean cleaned;
  public final Ref.ObjectRef playback;
  public final File file;
  public final Function1 complete;

  public PreviewCleanupAction(
      final AtomicBoolean cleaned,
      final Ref.ObjectRef playback,
      final File file,
      final ResolveCallback complete) {
    super(1);
    this.cleaned = cleaned;
    this.playback = playback;
    this.file = file;
    this.complete = complete;
  }

  @Override
  public final Object invoke(final Object o) {
    final Object value = ((Result) o).value;
    // compareAndSet lets only the first of several racing callers through, so this instance
    // releases the player and answers the outer callback at most once.
    if (cleaned.compareAndSet(false, true)) {
      final Ref.ObjectRef playback = this.playback;
      final MediaPlayer mediaPlayer = (MediaPlayer) playback.element;
      if (mediaPlayer != null) {
        mediaPlayer.release();
      }
      playback.element = null;
      this.file.delete();
      PracticeRecording.audioPending = false;
      PracticeRecording.pendingTask = null;
      this.complete.invoke(new Result(value));
    }
    return Unit.INSTANCE;
  }
}
