package app.recording;

import app.media.DispatchHolder;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Continues setup after the microphone permission answer arrives as a Boolean.
 */
public final class PrepareRecordingAction extends o2.e_2 implements n2.l_2 {
  public final n2.l_2 reply;
  public final DispatchHolder store;
  public final double duration;
  public final int generation;
  public final JSONObject request;
  public final String userId;

  public PrepareRecordingAction(
      final int generation,
      final DispatchHolder store,
      final String userId,
      final e2.d reply,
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
  public final Object d(final Object o) {
    final boolean granted = ((Boolean) o).booleanValue();
    // Proceeds only if no newer preparation started and DispatchHolder still reports the same user
    // id; otherwise the reply gets a cancellation error.
    if (generation == PracticeRecording.generation) {
      store.getClass();
      if (DispatchHolder.getUserId().equals(userId)) {
        // A denial resets state to idle and fails the reply.
        if (!granted) {
          PracticeRecording.state = "idle";
          PracticeRecording.INSTANCE.reset();
          this.reply.d(new f2.d(new f2.c_2(new IllegalStateException("需要麦克风权限来录下演奏，请到系统设置中开启"))));
          return f2.h.a;
        }
        final String owner = this.userId;
        String title = this.request.optString("title", "我的演奏");
        o2.d.d(title, "optString(...)");
        title = v2.e_2.Z(title, 100);
        String scoreId = this.request.optString("scoreId");
        o2.d.d(scoreId, "optString(...)");
        scoreId = v2.e_2.Z(scoreId, 100);
        final String id = UUID.randomUUID().toString();
        o2.d.d(id, "toString(...)");
        final long currentTimeMillis = System.currentTimeMillis();
        final RecordingMix mix = new RecordingMix();
        // New work starts as preparing, with zero timings and media type screen;
        // RecordingConsentResult later replaces the media type.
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
        // Published before the download is queued, so later steps can match this session by id.
        PracticeRecording.session = candidate;
        Executor ioExecutor = PracticeRecording.ioExecutor;
        Runnable task = new AccompanimentDownloader(
            this.store, this.duration, candidate, this.request, this.generation, this.reply);
        ioExecutor.execute(task);
        return f2.h.a;
      }
    }
    this.reply.d(new f2.d(new f2.c_2(new IllegalStateException("录制准备已取消"))));
    return f2.h.a;
  }
}
