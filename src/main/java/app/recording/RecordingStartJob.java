/*
 * A Runnable with two separate jobs, selected by the state field that each constructor sets. The
 * target, file and token fields hold different types in each mode. Mode 0 applies the outcome of
 * preparation: a numeric result makes the session ready, while a failure deletes the session's
 * work directory and resets the module. Mode 1 exports a work snapshot to a target file for the
 * editor's preview and posts the outcome back through the editor's handler to a
 * PreviewPreparedTask.
 */
package app.recording;

import app.export.RecordingExporter;
import app.media.DispatchHolder;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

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
      final Function1 reply,
      final DispatchHolder store,
      final RecordingWork candidate) {
    super();
    // Mode 0 reuses the file slot for the reply callback and the token slot for the store.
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
          // target holds either a number or a Failure; exceptionOrNull tells which.
          final Object result = this.target;
          final int generation = this.generation;
          final Function1 reply = (Function1) this.file;
          final DispatchHolder store = (DispatchHolder) this.token;
          final RecordingWork candidate = this.candidate;
          Intrinsics.checkNotNullParameter(reply, "$reply");
          Intrinsics.checkNotNullParameter(store, "$store");
          Intrinsics.checkNotNullParameter(candidate, "$candidate");
          final Throwable error = f2.Result.exceptionOrNull(result);
          if (error == null) {
            final double doubleValue = ((Number) result).doubleValue();
            // Only a current generation may change shared state; a stale success leaves the module
            // unchanged.
            if (generation == PracticeRecording.generation) {
              PracticeRecording.offset = doubleValue;
              PracticeRecording.state = "ready";
              PracticeRecording.notifyState(null);
              final JSONObject object = PracticeRecording.buildStatus(null);
              reply.invoke(new f2.Result(object));
            }
          } else {
            // The directory is deleted and the failure is sent even for a stale generation; only
            // the shared session and state are left alone then.
            FilesKt.deleteRecursively(store.getWorkDir(candidate.id));
            if (generation == PracticeRecording.generation) {
              PracticeRecording.session = null;
              PracticeRecording.state = "idle";
              PracticeRecording.INSTANCE.reset();
              PracticeRecording.notifyState(null);
            }
            final Failure failure = new Failure(error);
            reply.invoke(new f2.Result(failure));
          }
          return;
        }
    }
    // Any state other than 0 falls through to the export job.
    final int default_TAB = RecordingEditorActivity.DEFAULT_TAB;
    final RecordingEditorActivity editor = (RecordingEditorActivity) this.target;
    Intrinsics.checkNotNullParameter(editor, "this$0");
    final RecordingWork snapshot = this.candidate;
    Intrinsics.checkNotNullParameter(snapshot, "$snapshot");
    final File target = (File) this.file;
    Intrinsics.checkNotNullParameter(target, "$target");
    final AtomicBoolean token = (AtomicBoolean) this.token;
    Intrinsics.checkNotNullParameter(token, "$token");
    Object outcome;
    try {
      DispatchHolder store2 = editor.store;
      if (store2 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("store");
        throw null;
      }
      // The shared token reaches the exporter wrapped in a ValueProvider and is also passed on to
      // PreviewPreparedTask.
      RecordingExporter.export(store2, snapshot, target, new ValueProvider(1, token));
      outcome = Unit.INSTANCE;
    } catch (Throwable error) {
      outcome = new Failure(error);
    }
    // Success and failure alike are posted to the editor, along with the generation the job was
    // created with.
    editor.handler.post(new PreviewPreparedTask(editor, token, snapshot, target, outcome, this.generation));
    return;
  }
}
