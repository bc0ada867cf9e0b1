/*
 * Continues recording preparation once the microphone permission answer arrives. The answer counts
 * only if PracticeRecording.generation still equals the value captured earlier and the store's
 * current user is the requester; otherwise the reply is a cancellation failure. A denial returns
 * the module to idle and reports a permission failure. A grant builds a new RecordingWork in the
 * preparing state, makes it the current session and hands it, with the same reply callback, to an
 * AccompanimentDownloader on the IO executor.
 */
package app.recording;

import app.bridge.ResolveCallback;
import f2.Result;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import app.media.DispatchHolder;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.Executor;

public final class PrepareRecordingAction extends Lambda implements Function1 {
  public final Function1 reply;
  public final DispatchHolder store;
  public final double duration;
  public final int generation;
  public final JSONObject request;
  public final String userId;

  public PrepareRecordingAction(
      final int generation,
      final DispatchHolder store,
      final String userId,
      final ResolveCallback reply,
      final JSONObject request,
      final double duration) {
    super(1);
    this.generation = generation;
    this.store = store;
    this.userId = userId;
    this.reply = reply;
    this.request = request;
    this.duration = duration;
  }

  @Override
  public final Object invoke(final Object o) {
    final boolean granted = ((Boolean) o).booleanValue();
    // A later start or reset changes the generation, so a stale answer falls through to the
    // cancellation reply at the end.
    if (generation == PracticeRecording.generation) {
      // Throws NullPointerException if no store was supplied.
      store.getClass();
      if (DispatchHolder.getUserId().equals(userId)) {
        if (!granted) {
          PracticeRecording.state = "idle";
          PracticeRecording.INSTANCE.reset();
          this.reply.invoke(new Result(new Failure(new IllegalStateException("需要麦克风权限来录下演奏，请到系统设置中开启"))));
          return Unit.INSTANCE;
        }
        final String owner = this.userId;
        // A missing title falls back to a default, and both strings are cut to 100 characters, so
        // a 250-character title keeps only its first 100.
        String title = this.request.optString("title", "我的演奏");
        Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
        title = StringsKt.take(title, 100);
        String scoreId = this.request.optString("scoreId");
        Intrinsics.checkNotNullExpressionValue(scoreId, "optString(...)");
        scoreId = StringsKt.take(scoreId, 100);
        final String id = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(id, "toString(...)");
        final long currentTimeMillis = System.currentTimeMillis();
        // All timings start at zero and the media type starts as screen, which
        // RecordingConsentResult overwrites once the consent answer is known.
        final RecordingMix mix = new RecordingMix();
        final RecordingWork candidate = new RecordingWork(
            id,
            owner,
            title,
            scoreId,
            currentTimeMillis,
            0.0,
            false,
            false,
            false,
            false,
            "preparing",
            0.0,
            0.0,
            0.0,
            0.0,
            mix,
            "screen");
        PracticeRecording.session = candidate;
        Executor ioExecutor = PracticeRecording.ioExecutor;
        Runnable task = new AccompanimentDownloader(
            this.store, this.duration, candidate, this.request, this.generation, this.reply);
        ioExecutor.execute(task);
        return Unit.INSTANCE;
      }
    }
    this.reply.invoke(new Result(new Failure(new IllegalStateException("录制准备已取消"))));
    return Unit.INSTANCE;
  }
}
