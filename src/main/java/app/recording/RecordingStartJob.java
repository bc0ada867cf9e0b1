package app.recording;

import app.export.RecordingExporter;
import app.media.DispatchHolder;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Runnable with two modes picked by state: 0 applies an asynchronous start result, any other value
 * runs an export off the main thread.
 */
public final class RecordingStartJob implements Runnable {
  public final int state;
  public final Object target;
  public final RecordingWork candidate;
  public final Object file;
  public final Object token;
  public final int generation;

  public RecordingStartJob(
      final Serializable target,
      final int generation,
      final n2.l_2 reply,
      final DispatchHolder store,
      final RecordingWork candidate) {
    super();
    this.state = 0;
    this.target = target;
    this.generation = generation;
    this.file = reply;
    this.token = store;
    this.candidate = candidate;
  }

  public RecordingStartJob(
      final RecordingEditorActivity target,
      final RecordingWork candidate,
      final File file,
      final AtomicBoolean token,
      final int generation) {
    super();
    this.state = 1;
    this.target = target;
    this.candidate = candidate;
    this.file = file;
    this.token = token;
    this.generation = generation;
  }

  @Override
  public final void run() {
    switch (this.state) {
      case 0:
        {
          final Object result = this.target;
          final int generation = this.generation;
          final n2.l_2 reply = (n2.l_2) this.file;
          final DispatchHolder store = (DispatchHolder) this.token;
          final RecordingWork candidate = this.candidate;
          o2.d.e(reply, "$reply");
          o2.d.e(store, "$store");
          o2.d.e(candidate, "$candidate");
          final Throwable error = f2.d.a(result);
          // Shared recording state changes only while the generation still matches, and a stale
          // success sends no reply at all.
          if (error == null) {
            final double doubleValue = ((Number) result).doubleValue();
            if (generation == PracticeRecording.generation) {
              PracticeRecording.offset = doubleValue;
              PracticeRecording.state = "ready";
              PracticeRecording.notifyState(null);
              final JSONObject object = PracticeRecording.buildStatus(null);
              reply.d(new f2.d(object));
            }
          } else {
            // On failure the reply always carries the error, even for a stale job; only the
            // current generation resets session and state to idle.
            l2.j_2.j0(store.getWorkDir(candidate.id));
            if (generation == PracticeRecording.generation) {
              PracticeRecording.session = null;
              PracticeRecording.state = "idle";
              PracticeRecording.INSTANCE.reset();
              PracticeRecording.notifyState(null);
            }
            final f2.c_2 failure = new f2.c_2(error);
            reply.d(new f2.d(failure));
          }
          return;
        }
    }
    final int default_TAB = RecordingEditorActivity.DEFAULT_TAB;
    final RecordingEditorActivity editor = (RecordingEditorActivity) this.target;
    o2.d.e(editor, "this$0");
    final RecordingWork snapshot = this.candidate;
    o2.d.e(snapshot, "$snapshot");
    final File target = (File) this.file;
    o2.d.e(target, "$target");
    final AtomicBoolean token = (AtomicBoolean) this.token;
    o2.d.e(token, "$token");
    Object outcome;
    // Any export failure, including a missing store, becomes the outcome instead of escaping this
    // worker thread.
    try {
      DispatchHolder store2 = editor.store;
      if (store2 == null) {
        o2.d.g("store");
        throw null;
      }
      RecordingExporter.export(store2, snapshot, target, new CancelFlagCheck(1, token));
      outcome = f2.h.a;
    } catch (Throwable error) {
      outcome = new f2.c_2(error);
    }
    // The outcome goes back through the editor's handler with this job's generation attached.
    editor.handler.post(new ExportResultTask(editor, token, snapshot, target, outcome, this.generation));
    return;
  }
}
