package app.recording;

import app.media.DispatchHolder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarania.harmonicahome.recording.RecordingService;

public final class RecordingConsentResult extends o2.e_2 implements n2.p_2 {
  public final int generation;
  public final String expectedId;
  public final g.i activity;

  public RecordingConsentResult(final int generation, final String expectedId, final g.i activity) {
    super(2);
    this.generation = generation;
    this.expectedId = expectedId;
    this.activity = activity;
  }

  @Override
  public final Object c(final Object o, final Object o3) {
    final int intValue = ((Number) o).intValue();
    final Intent intent = (Intent) o3;
    final int generation = this.generation;
    final int generation2 = PracticeRecording.generation;
    final f2.h a = f2.h.a;
    // Drops a result that belongs to an older generation, a different session id, or a session no
    // longer preparing.
    if (generation != generation2) {
      return a;
    }
    final RecordingWork recordingWork = PracticeRecording.session;
    if (!o2.d.a(recordingWork != null ? recordingWork.id : null, expectedId)
        || !o2.d.a(PracticeRecording.state, "preparing")) {
      return a;
    }
    // Screen capture only when the result code is -1 and consent data came back; otherwise camera
    // if one is present, else audio.
    final boolean b = intValue == -1 && intent != null;
    final RecordingWork active;
    if ((active = PracticeRecording.session) != null) {
      active.mediaType = b ? "screen" : (PracticeRecording.camera != null ? "camera" : "audio");
    }
    // The chosen media type is persisted before the service starts.
    final DispatchHolder store = PracticeRecording.store;
    if (store != null) {
      final RecordingWork latest = PracticeRecording.session;
      o2.d.b(latest);
      store.writeWork(latest);
    }
    final Intent serviceIntent = new Intent(this.activity, RecordingService.class)
        .putExtra("result", intValue)
        .putExtra("consent", intent)
        .putExtra("screenCapture", b);
    o2.d.d(serviceIntent, "putExtra(...)");
    final Context context = this.activity;
    Object outcome;
    // Start failures are caught and handed to handleFailure instead of propagating to the caller.
    try {
      if (Build.VERSION.SDK_INT >= 26) {
        p0.c_2.b(context, serviceIntent);
      } else {
        context.startService(serviceIntent);
      }
      outcome = a;
    } catch (Throwable startError) {
      outcome = new f2.c_2(startError);
    }
    final Throwable error = f2.d.a(outcome);
    if (error != null) {
      PracticeRecording.INSTANCE.handleFailure(error);
    }
    return a;
  }
}
