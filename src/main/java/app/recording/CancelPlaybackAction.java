/*
 * Cancels a running sample take. It raises the shared cancelled flag, stops whatever recorder and
 * media player are currently held, and reports an interruption failure through the completion
 * callback.
 */
package app.recording;

import f2.Result;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import android.media.AudioRecord;
import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CancelPlaybackAction extends Lambda implements Function0 {
  public final AtomicBoolean cancelled;
  public final Function1 complete;
  public final AtomicReference inputRef;
  public final Ref.ObjectRef playback;

  public CancelPlaybackAction(
      final AtomicBoolean cancelled,
      final PreviewCleanupAction complete,
      final AtomicReference inputRef,
      final Ref.ObjectRef playback) {
    super(0);
    this.cancelled = cancelled;
    this.complete = complete;
    this.inputRef = inputRef;
    this.playback = playback;
  }

  @Override
  public final Object invoke() {
    // Raised first so the capture loop exits at its next check, even if the recorder is not yet
    // published or stopping it fails.
    this.cancelled.set(true);
    final AtomicReference inputRef = this.inputRef;
    try {
      final AudioRecord audioRecord = (AudioRecord) inputRef.get();
      if (audioRecord != null) {
        audioRecord.stop();
      }
    } catch (Throwable ignored) {
    }
    final Ref.ObjectRef playback = this.playback;
    try {
      final MediaPlayer mediaPlayer = (MediaPlayer) playback.element;
      if (mediaPlayer != null) {
        mediaPlayer.stop();
      }
    } catch (Throwable ignored) {
    }
    // Sent even when nothing was running; PreviewCleanupAction acts only on its first call, so a
    // result arriving after this one is dropped.
    this.complete.invoke(new Result(new Failure(new IllegalStateException("试音已中断"))));
    return Unit.INSTANCE;
  }
}
