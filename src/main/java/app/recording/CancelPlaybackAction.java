package app.recording;

import android.media.AudioRecord;
import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CancelPlaybackAction extends o2.e_2 implements n2.a_2 {
  public final AtomicBoolean cancelled;
  public final n2.l_2 complete;
  public final AtomicReference inputRef;
  public final o2.i playback;

  public CancelPlaybackAction(
      final AtomicBoolean cancelled,
      final PreviewCleanupAction complete,
      final AtomicReference inputRef,
      final o2.i playback) {
    super(0);
    this.cancelled = cancelled;
    this.complete = complete;
    this.inputRef = inputRef;
    this.playback = playback;
  }

  @Override
  public final Object a() {
    // Set first so the capture loop exits at its next check; stopping the recorder also unblocks a
    // pending read.
    this.cancelled.set(true);
    final AtomicReference inputRef = this.inputRef;
    try {
      final AudioRecord audioRecord = (AudioRecord) inputRef.get();
      if (audioRecord != null) {
        audioRecord.stop();
      }
    } catch (Throwable ignored) {
    }
    final o2.i playback = this.playback;
    try {
      final MediaPlayer mediaPlayer = (MediaPlayer) playback.a;
      if (mediaPlayer != null) {
        mediaPlayer.stop();
      }
    } catch (Throwable ignored) {
    }
    // Failures from stop are ignored; PreviewCleanupAction lets only the first result through.
    this.complete.d(new f2.d(new f2.c_2(new IllegalStateException("试音已中断"))));
    return f2.h.a;
  }
}
