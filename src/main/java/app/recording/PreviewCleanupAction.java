package app.recording;

import android.media.MediaPlayer;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PreviewCleanupAction extends o2.e_2 implements n2.l_2 {
  public final AtomicBoolean cleaned;
  public final o2.i playback;
  public final File file;
  public final n2.l_2 complete;

  public PreviewCleanupAction(
      final AtomicBoolean cleaned,
      final o2.i playback,
      final File file,
      final e2.d complete) {
    super(1);
    this.cleaned = cleaned;
    this.playback = playback;
    this.file = file;
    this.complete = complete;
  }

  @Override
  public final Object d(final Object o) {
    final Object value = ((f2.d) o).a;
    // Runs once: the first result releases the player, deletes the file and clears pending flags
    // before replying; later results are dropped.
    if (cleaned.compareAndSet(false, true)) {
      final o2.i playback = this.playback;
      final MediaPlayer mediaPlayer = (MediaPlayer) playback.a;
      if (mediaPlayer != null) {
        mediaPlayer.release();
      }
      playback.a = null;
      this.file.delete();
      PracticeRecording.audioPending = false;
      PracticeRecording.pendingTask = null;
      this.complete.d(new f2.d(value));
    }
    return f2.h.a;
  }
}
