/*
 * Handles the result code and Intent returned from a consent request by choosing the current
 * session's media type and starting the recording service. The answer is ignored unless the
 * generation, the session id and the preparing state all still match. The chosen type is saved
 * through the store before the service starts. A failure to start the service goes to
 * PracticeRecording.fail.
 */
package app.recording;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import f2.Result;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.media.DispatchHolder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarania.harmonicahome.recording.RecordingService;

public final class RecordingConsentResult extends Lambda implements Function2 {
  public final int generation;
  public final String expectedId;
  public final AppCompatActivity activity;

  public RecordingConsentResult(final int generation, final String expectedId, final AppCompatActivity activity) {
    super(2);
    this.generation = generation;
    this.expectedId = expectedId;
    this.activity = activity;
  }

  @Override
  public final Object invoke(final Object o, final Object o3) {
    final int intValue = ((Number) o).intValue();
    final Intent intent = (Intent) o3;
    final int generation = this.generation;
    final int generation2 = PracticeRecording.generation;
    final Unit a = Unit.INSTANCE;
    if (generation != generation2) {
      return a;
    }
    final RecordingWork recordingWork = PracticeRecording.session;
    if (!Intrinsics.areEqual(recordingWork != null ? recordingWork.id : null, expectedId)
        || !Intrinsics.areEqual(PracticeRecording.state, "preparing")) {
      return a;
    }
    // Consent counts only for result code -1 (RESULT_OK) together with a non-null Intent.
    // Otherwise the session falls back to camera when a camera is held, and to audio when not.
    final boolean b = intValue == -1 && intent != null;
    final RecordingWork active;
    if ((active = PracticeRecording.session) != null) {
      active.mediaType = b ? "screen" : (PracticeRecording.camera != null ? "camera" : "audio");
    }
    final DispatchHolder store = PracticeRecording.store;
    if (store != null) {
      final RecordingWork latest = PracticeRecording.session;
      Intrinsics.checkNotNull(latest);
      store.writeWork(latest);
    }
    final Intent serviceIntent = new Intent(this.activity, RecordingService.class)
        .putExtra("result", intValue)
        .putExtra("consent", intent)
        .putExtra("screenCapture", b);
    Intrinsics.checkNotNullExpressionValue(serviceIntent, "putExtra(...)");
    final Context context = this.activity;
    Object outcome;
    try {
      // API 26 and later use startForegroundService, which expects the service to promote itself
      // to the foreground; older versions use plain startService.
      if (Build.VERSION.SDK_INT >= 26) {
        ContextCompat.startForegroundService(context, serviceIntent);
      } else {
        context.startService(serviceIntent);
      }
      outcome = a;
    } catch (Throwable startError) {
      outcome = new Failure(startError);
    }
    final Throwable error = Result.exceptionOrNull(outcome);
    if (error != null) {
      PracticeRecording.INSTANCE.fail(error);
    }
    return a;
  }
}
