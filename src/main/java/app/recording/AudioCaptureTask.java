/*
 * Records a fixed-length microphone sample into a WAV file and hands the outcome to the main
 * thread. While it runs, the recorder sits in inputRef so code holding the same reference can stop
 * it, and the cancelled flag is checked before every read. A revoked permission, a failed recorder
 * or an interrupted read becomes a Failure, and success becomes Unit. Either way the result is
 * posted to PracticeRecording.mainHandler with the completed flag, file, playback holder and
 * completion callback.
 */
package app.recording;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.media.AudioRecord;

import app.account.DebugAccountTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AudioCaptureTask implements Runnable {
  public final AppCompatActivity activity;
  public final AtomicReference inputRef;
  public final AtomicBoolean cancelled;
  public final File file;
  public final AtomicBoolean completed;
  public final Ref.ObjectRef playback;
  public final Function1 complete;

  public AudioCaptureTask(
      final AppCompatActivity activity,
      final AtomicReference inputRef,
      final AtomicBoolean cancelled,
      final File file,
      final AtomicBoolean completed,
      final Ref.ObjectRef playback,
      final PreviewCleanupAction complete) {
    super();
    this.activity = activity;
    this.inputRef = inputRef;
    this.cancelled = cancelled;
    this.file = file;
    this.completed = completed;
    this.playback = playback;
    this.complete = complete;
  }

  @Override
  public final void run() {
    final AppCompatActivity activity = this.activity;
    Intrinsics.checkNotNullParameter(activity, "$activity");
    final AtomicReference inputRef = this.inputRef;
    Intrinsics.checkNotNullParameter(inputRef, "$inputRef");
    final AtomicBoolean cancelled = this.cancelled;
    Intrinsics.checkNotNullParameter(cancelled, "$cancelled");
    final File file = this.file;
    Intrinsics.checkNotNullParameter(file, "$file");
    final AtomicBoolean completed = this.completed;
    Intrinsics.checkNotNullParameter(completed, "$completed");
    final Ref.ObjectRef playback = this.playback;
    Intrinsics.checkNotNullParameter(playback, "$playback");
    final Function1 complete = this.complete;
    Intrinsics.checkNotNullParameter(complete, "$complete");
    Object result;
    try {
      // Any answer other than PERMISSION_GRANTED (0) stops the take before a recorder is created.
      if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
        throw new IllegalStateException("麦克风权限已被撤销");
      }
      // Voice-recognition source, 48000 Hz, mono input, 16-bit PCM, with an 8192-byte internal
      // buffer.
      final AudioRecord audioRecord = new AudioRecord(6, 48000, 16, 2, 8192);
      inputRef.set(audioRecord);
      try {
        // State 1 is STATE_INITIALIZED; a cancel that arrived while the recorder was being built
        // is also honoured before recording starts.
        if (audioRecord.getState() != 1 || cancelled.get()) {
          throw new IllegalStateException("无法使用麦克风");
        }
        audioRecord.startRecording();
        final WavWriter wavWriter = new WavWriter(file);
        try {
          final short[] array = new short[2048];
          // Remaining samples: 240000 at 48000 Hz is five seconds, read in chunks of at most 2048,
          // so the last read asks only for what is left (240000 - 117 * 2048 = 384).
          int n = 240000;
          while (n > 0) {
            if (cancelled.get()) {
              throw new IllegalStateException("试音已中断");
            }
            final int read = audioRecord.read(array, 0, Math.min(n, array.length));
            // A read returns zero or a negative error code, for instance after another thread
            // stops the recorder.
            if (read <= 0) {
              throw new IllegalStateException("试音被中断");
            }
            wavWriter.writeSamples(array, read);
            n -= read;
          }
        } catch (Throwable loopError) {
          // Closes the writer but keeps the loop error as the one rethrown.
          CloseableKt.closeFinally(wavWriter, loopError);
          throw loopError;
        }
        CloseableKt.closeFinally(wavWriter, null);
      } catch (Throwable recordError) {
        // Cleared before release so readers of the shared reference get null rather than a
        // released recorder; stop is guarded because a throw there must not skip release.
        inputRef.set(null);
        try {
          audioRecord.stop();
        } catch (Throwable ignored) {
        }
        audioRecord.release();
        throw recordError;
      }
      inputRef.set(null);
      try {
        audioRecord.stop();
      } catch (Throwable ignored) {
      }
      audioRecord.release();
      result = Unit.INSTANCE;
    } catch (Throwable error) {
      result = new Failure(error);
    }
    PracticeRecording.mainHandler.post(
        new DebugAccountTask(completed, file, result, playback, (PreviewCleanupAction) complete, 3));
  }
}
