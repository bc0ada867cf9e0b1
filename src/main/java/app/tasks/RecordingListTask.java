package app.tasks;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.Observer;

import app.bridge.KeepScreenOn;
import app.media.FileStore;
import app.recording.CameraPreviewController;
import app.recording.RecordingWork;
import app.recording.SegmentedScreenRecorder;

import f2.Result;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works-list tasks: kind 4 lists the stored works for the page, kind 6 binds the camera preview
 * once ProcessCameraProvider is available (success once the preview streams, failure after the
 * start timeout), kind 8 finishes the screen recorder
 * and joins its segments into screen.mp4, kind 9 releases a bridge's keep-screen-on hold.
 */
public final class RecordingListTask implements Runnable {
    /** How long the camera preview may take to start streaming. */
    private static final long START_TIMEOUT_MS = 8_000L;

    public final Object owner;
    public final int kind;
    public final Object arg;

    public RecordingListTask(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4: {
                // Runs on PracticeRecording.ioExecutor; the callback replies to the page.
                FileStore store = (FileStore) this.owner;
                Function1 callback = (Function1) this.arg;
                Object result;
                try {
                    JSONArray works = new JSONArray();
                    for (Object work : store.listWorks()) {
                        works.put(((RecordingWork) work).toSummaryJson(store));
                    }
                    result = new JSONObject().put("works", works);
                } catch (Throwable error) {
                    result = new Failure(error);
                }
                callback.invoke(new Result(result));
                return;
            }
            case 6: {
                // Runs on the main executor; nothing is bound for a controller that was released
                // or already answered.
                CameraPreviewController controller = (CameraPreviewController) this.owner;
                if (controller.released || controller.resultCallback == null) {
                    return;
                }
                try {
                    ProcessCameraProvider provider;
                    try {
                        provider = (ProcessCameraProvider) ((ListenableFuture) this.arg).get();
                    } catch (ExecutionException error) {
                        throw error.getCause() != null ? error.getCause() : error;
                    }
                    controller.cameraProvider = provider;
                    controller.bindUseCases(controller.isFrontCamera);
                    Observer<PreviewView.StreamState> observer = state -> {
                        if (state == PreviewView.StreamState.STREAMING) {
                            controller.deliverResult(Unit.INSTANCE);
                        }
                    };
                    controller.streamStateObserver = observer;
                    controller.mainHandler.postDelayed(controller.timeoutTask, START_TIMEOUT_MS);
                    controller.previewView.getPreviewStreamState().observe(controller.activity, observer);
                } catch (Throwable error) {
                    controller.deliverResult(new Failure(error));
                }
                return;
            }
            case 8: {
                // Runs on the recorder's own handler thread, which holds the EGL context.
                SegmentedScreenRecorder recorder = (SegmentedScreenRecorder) this.owner;
                Function1 finish = (Function1) this.arg;
                Object outcome;
                try {
                    // No frame is drawn once the end of the input has been signalled.
                    recorder.stopped = true;
                    try {
                        recorder.encoder.signalEndOfInputStream();
                        recorder.drainEncoder(true);
                        recorder.finishSegment();
                    } finally {
                        recorder.release();
                        recorder.thread.quitSafely();
                    }
                    mergeSegments(recorder.outputDir);
                    outcome = Unit.INSTANCE;
                } catch (Throwable error) {
                    outcome = new Failure(error);
                }
                finish.invoke(new Result(outcome));
                return;
            }
            default: {
                // Kind 9: the page is released, so its bridge no longer keeps the screen on.
                Activity activity = (Activity) this.owner;
                if (activity != null) {
                    KeepScreenOn.setKeepScreenOn(activity, this.arg, false);
                }
                return;
            }
        }
    }

    /**
     * Joins the segments listed in segments.json into one screen.mp4 in the same folder. Each
     * segment starts near zero, so its samples are shifted by the segment's startUs.
     */
    public static void mergeSegments(File workDir) throws Exception {
        File playlist = new File(workDir, "segments.json");
        JSONArray segments = playlist.exists() ? new JSONArray(FilesKt.readText(playlist, Charsets.UTF_8)) : new JSONArray();
        if (segments.length() == 0) {
            throw new IllegalStateException("没有完整的录屏数据");
        }
        File partial = new File(workDir, "screen.mp4.part");
        MediaMuxer muxer = new MediaMuxer(partial.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        boolean done = false;
        try {
            int track = -1;
            ByteBuffer buffer = null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < segments.length(); i++) {
                JSONObject segment = segments.getJSONObject(i);
                long startUs = segment.getLong("startUs");
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(new File(workDir, segment.getString("file")).getAbsolutePath());
                    int source = -1;
                    for (int t = 0; t < extractor.getTrackCount() && source < 0; t++) {
                        String mime = extractor.getTrackFormat(t).getString(MediaFormat.KEY_MIME);
                        if (mime != null && mime.startsWith("video/")) {
                            source = t;
                        }
                    }
                    if (source < 0) {
                        continue;
                    }
                    extractor.selectTrack(source);
                    MediaFormat format = extractor.getTrackFormat(source);
                    if (track < 0) {
                        track = muxer.addTrack(format);
                        muxer.start();
                    }
                    int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 4 << 20;
                    if (buffer == null || buffer.capacity() < capacity) {
                        buffer = ByteBuffer.allocateDirect(capacity);
                    }
                    while (true) {
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            break;
                        }
                        int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        info.set(0, size, startUs + extractor.getSampleTime(), flags);
                        muxer.writeSampleData(track, buffer, info);
                        extractor.advance();
                    }
                } finally {
                    extractor.release();
                }
            }
            if (track < 0) {
                throw new IllegalStateException("没有完整的录屏数据");
            }
            muxer.stop();
            done = true;
        } finally {
            muxer.release();
            if (!done) {
                partial.delete();
            }
        }
        File target = new File(workDir, "screen.mp4");
        target.delete();
        if (!partial.renameTo(target)) {
            throw new IllegalStateException("录屏文件保存失败");
        }
    }
}
