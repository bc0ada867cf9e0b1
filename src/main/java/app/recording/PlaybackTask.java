/*
 * Runnable for the main handler that does one of two jobs. Kind 0 starts capture when a countdown
 * ends, choosing camera recording, audio recording or accompaniment playback by the work's
 * mediaType. Any other kind runs 150 ms after the accompaniment starts and refines the stored
 * accompaniment origin from the player's timestamp. The accompaniment path schedules that second
 * task itself. Both kinds first check that PracticeRecording.session still has this work's id, so
 * a task left over from an earlier session does nothing.
 */
package app.recording;

import kotlin.collections.CollectionsKt;

import app.media.FileStore;

import android.media.MediaPlayer;
import android.media.MediaTimestamp;
import android.os.Build;

import kotlin.Result.Failure;
import f2.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * kind 为 0：倒计时结束后按录制模式启动摄像头录制、录音或伴奏播放；
 * 其余：拉取到当前 MediaTimestamp 后修正伴奏起点，保证录音时间轴和真实音画对齐。
 */
public final class PlaybackTask implements Runnable {
    public final int kind;
    public final RecordingWork current;

    public PlaybackTask(RecordingWork current, int kind) {
        this.kind = kind;
        this.current = current;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                if (!PracticeRecording.finalizing) {
                    RecordingWork session = PracticeRecording.session;
                    // The task acts only while the same session is current and the global state is
                    // countdown or recording, so a cancelled or replaced session leaves it a
                    // no-op.
                    if (Intrinsics.areEqual(session != null ? session.id : null, current.id)
                            && CollectionsKt.listOf(new String[]{"countdown", "recording"}).contains(PracticeRecording.state)) {
                        PracticeRecording recording = PracticeRecording.INSTANCE;
                        if (Intrinsics.areEqual(current.mediaType, "camera")) {
                            Object result;
                            // Any throwable from starting the camera is wrapped as a Failure, so
                            // the single fail call below reports it instead of letting it escape
                            // the handler.
                            try {
                                CameraPreviewController camera = PracticeRecording.camera;
                                FileStore store = PracticeRecording.store;
                                camera.startRecording(store.resolveWorkFile(current, "screen.mp4"), new ValueProvider(current), new StopAction());
                                result = Unit.INSTANCE;
                            } catch (Throwable e) {
                                result = new Failure(e);
                            }
                            Throwable error = Result.exceptionOrNull(result);
                            if (error != null) {
                                recording.fail(error);
                            }
                        } else if (Intrinsics.areEqual(current.mediaType, "audio")) {
                            recording.beginRecording(current);
                        } else {
                            // This is a first estimate of when playback begins, taken just before
                            // start; the kind 1 task posted below replaces it when the player has
                            // a usable timestamp.
                            current.accompanimentOrigin = PracticeRecording.nowSeconds();
                            MediaPlayer player = PracticeRecording.accompanimentPlayer;
                            if (player != null) {
                                player.start();
                            }
                            PracticeRecording.mainHandler.postDelayed(new PlaybackTask(current, 1), 150L);
                        }
                    }
                }
                return;
            }
            default: {
                RecordingWork session = PracticeRecording.session;
                if (Intrinsics.areEqual(session != null ? session.id : null, current.id)) {
                    MediaPlayer player = PracticeRecording.accompanimentPlayer;
                    if (player != null) {
                        MediaTimestamp ts = player.getTimestamp();
                        if (ts != null) {
                            // The anchor getter under its current name exists only from Android Q,
                            // and older releases expose it under the earlier spelling.
                            long anchorNano = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    ? ts.getAnchorSystemNanoTime()
                                    : ts.getAnchorSytemNanoTime();
                            // A zero anchor or a zero clock rate means there is no usable
                            // timestamp yet, so the first estimate is kept.
                            if (anchorNano > 0L && ts.getMediaClockRate() > 0f) {
                                // The origin is the system time in seconds at which media time
                                // zero played: an anchor of 1000.5 s with a media time of 300000
                                // µs gives 1000.5 - 0.3 = 1000.2.
                                current.accompanimentOrigin = anchorNano / 1e9 - ts.getAnchorMediaTimeUs() / 1e6;
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
