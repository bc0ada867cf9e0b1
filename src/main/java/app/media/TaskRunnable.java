/*
 * Runs one of many small jobs, chosen by the kind number, over three generic slots (owner, first,
 * second) that each branch casts to the types it needs. The jobs cover LiveData observer swaps,
 * emoji font loading, camera surface-request handling, encoder stop and restart, microphone
 * capture to a WAV file, and recording export, sharing and scanning. Some branches chain into
 * others: kind 20 copies an export on a worker thread and posts a new kind 17 instance with the
 * result to the activity handler, which updates the UI. All four fields are final, so an instance
 * can be built on one thread and run later on an executor or handler; most branches rely on the
 * caller to pick the right thread.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.core.impl.Timebase;
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import adapter.CallbackFuture;
import audio.AudioSource;
import audio.AudioStream;
import audio.StateObservable;
import androidx.emoji2.text.EmojiCompat;
import camera.SurfaceRequest;
import camera2.StateCallbackAdapter;
import app.recording.PracticeRecording;
import app.recording.SegmentedScreenRecorder;
import app.recording.ErrorReporter;
import app.recording.MediaScanListener;
import app.recording.RecordingWork;
import app.recording.WavWriter;
import concurrent.FailedFuture;
import concurrent.FutureUtils;
import emoji.ExecutorReleasingCallback;
import emoji.FontConfig;
import emoji.FontLoader;
import emoji.MetadataLoader;
import encoder.CallbackTask;
import encoder.EditorCallback;
import encoder.EncoderCallback;
import encoder.EncoderError;
import encoder.EncoderEventRelay;
import encoder.EncoderStateObservable;
import encoder.MediaEncoder;
import encoder.SurfaceInput;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import future.FutureResult;
import app.imagesaver.ImageSaver;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import log.Logger;
import media.EncoderFactory;
import preview.ListenerRegistry;
import preview.SurfaceRequestCallback;
import preview.SurfaceViewPreview;
import quirk.DeviceQuirks;
import recorder.ConfigureResolver;
import recorder.MediaSpec;
import recorder.Recorder;
import recorder.RecorderSurfaceHandler;
import recorder.SessionResolver;
import recorder.StreamObserver;
import kotlin.Result.Failure;
import f2.Result;
import kotlin.Unit;
import state.SessionGate;
import stream.EncoderInfoFinder;
import stream.SessionState;
import support.CameraStateTracker;
import support.Enums;
import support.RequestListener;
import transition.AnimationEffect;
import transition.EffectController;
import util.ObserverDispatcher;
import util.SerialExecutor;
import util.Utils;
import video.GateState;
import video.StateObserver;
import video.VideoEncoderSession;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

// Runnable that performs one of several small tasks, chosen by kind.
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); any value outside 0 to 24 falls to the default branch, which
     * casts owner to RequestMonitor.
     */
    public final int kind;
    /**
     * Usually the object acted on, but its role varies by kind: in kind 19 it holds the scanned
     * Uri and the activity is in first.
     */
    public final Object owner;
    /**
     * First argument of the chosen job, cast per branch; nullable only where a branch checks it,
     * such as kind 0's observer to remove.
     */
    public final Object first;
    /**
     * Second argument of the chosen job, cast per branch; kind 12 and kind 0 are the branches that
     * tolerate specific nulls here.
     */
    public final Object second;

    /**
     * Always builds a kind 11 task, so running it wraps the message and cause in an EncoderError
     * and passes it to the callback's onError.
     */
    public TaskRunnable(EncoderCallback owner, int marker, String first, Throwable second) {
        this.kind = 11;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    /**
     * General constructor; the caller must pass objects whose runtime types match the casts of the
     * chosen kind, or run() throws ClassCastException.
     */
    public TaskRunnable(Object owner, Object first, Object second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }
    /**
     * Each branch ends in break, so exactly one job runs per call; exceptions from a branch
     * propagate to whoever runs this task, except where a branch catches them itself.
     */
    @Override public final void run() {
        switch (kind) {
            case 0: {
                // The adapter's subject is cast to MutableLiveData, so a subject of any other type
                // fails here before any observer changes.
                LiveData liveData = (MutableLiveData) ((CallbackAdapter)this.owner).subject;
                ObserverAdapter removed = (ObserverAdapter)this.first;
                // Removing the old observer first means it never receives values alongside its
                // replacement; a null first simply adds the new observer.
                if (removed != null) {
                    liveData.removeObserver((ObserverAdapter)removed);
                }

                // observeForever ignores lifecycle, so the new observer stays attached until
                // something removes it.
                liveData.observeForever((ObserverAdapter)this.second);
                break;
            }
            case 1: {
                DispatchHolder this$0 = (DispatchHolder)this.owner;
                EmojiCompat.MetadataRepoLoaderCallback callbackToNotify = (EmojiCompat.MetadataRepoLoaderCallback)this.first;
                ThreadPoolExecutor executor = (ThreadPoolExecutor)this.second;
                // getClass() acts only as a null check: a null owner throws NullPointerException
                // here before any font work starts.
                this$0.getClass();
                try {
                    // A null config means no emoji font provider is available; throwing sends the
                    // flow into the catch, which reports the failure.
                    FontConfig result = Utils.createFontConfig((Context)this$0.target);
                    if (result == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }

                    // The loader is cast to FontLoader, so the executor hand-off below only works
                    // when the config's loader is that class.
                    FontLoader fontLoader = (FontLoader)(MetadataLoader)result.loader;
                    // The executor is set under the loader's own lock so a load running on another
                    // thread sees it consistently.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executor;
                    }

                    ((MetadataLoader)result.loader).load(new ExecutorReleasingCallback(callbackToNotify, executor));
                } catch (Throwable error) {
                    // Any failure, including the missing-provider case, goes to onFailed and the
                    // pool is shut down at once, since no load will run on it.
                    callbackToNotify.onFailed(error);
                    executor.shutdown();
                }
                break;
            }
            case 2:
                // Runs first while the gate is open and second otherwise; both runnables must be
                // non-null, because whichever is picked is run without a check.
                if (((GateState)this.owner).open) {
                    ((Runnable)this.first).run();
                } else {
                    ((Runnable)this.second).run();
                }
                break;
            case 3:
                ((ObserverDispatcher)this.owner).dispatch((StateObserver)this.first, (Map.Entry)this.second);
                break;
            case 4:
                // Same two-way choice as kind 2, keyed on the session gate's active flag instead
                // of an open flag.
                if (((SessionGate)this.owner).active) {
                    ((Runnable)this.first).run();
                } else {
                    ((Runnable)this.second).run();
                }
                break;
            case 5: {
                ViewGroup container = (ViewGroup)this.owner;
                // The Kotlin-style checks throw NullPointerException naming the parameter, so a
                // null container or effect fails before any view change.
                Intrinsics.checkNotNullParameter(container, "$container");
                AnimationEffect holder = (AnimationEffect)this.second;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                // Ending the view transition before completing the effect lets the container
                // release the child it kept for the animation before the controller is notified.
                container.endViewTransition((View)this.first);
                ((EffectController)holder.info.controller).completeEffect(holder);
                break;
            }
            case 6: {
                Recorder session = (Recorder)this.owner;
                SurfaceRequest currentRequest = session.latestSurfaceRequest;
                // A previous request that never got a surface is told no surface is coming, so its
                // requester is not left waiting when the newer request replaces it.
                if (currentRequest != null && !currentRequest.isServiced()) {
                    session.latestSurfaceRequest.willNotProvideSurface();
                }

                // The new request and timebase are stored on the recorder first, then passed to
                // configureSurface with true as the last argument.
                session.configureSurface(session.latestSurfaceRequest = (SurfaceRequest)this.first, session.latestTimebase = (Timebase)this.second, true);
                break;
            }
            case 7: {
                RecorderSurfaceHandler rec = (RecorderSurfaceHandler)this.owner;
                rec.getClass();
                SurfaceRequest originalRequest = (SurfaceRequest)this.first;
                // The serviced flag is read once here; the log line below reads it again, so the
                // logged value may differ if another thread services the request meanwhile.
                boolean serviced = originalRequest.isServiced();
                Recorder videoOutput = rec.recorder;
                if (!serviced) {
                    VideoEncoderSession currentEncoderSession = videoOutput.encoderSession;
                    // Only the session state ordinals 0 to 4 are handled; any other ordinal throws
                    // instead of guessing how to treat the request.
                    int sessionState = Enums.ordinal(currentEncoderSession.state);
                    if (sessionState != 0 && sessionState != 1 && sessionState != 2 && sessionState != 3 && sessionState != 4) {
                        throw new IllegalStateException("State " + StateNames.describe(currentEncoderSession.state) + " is not handled");
                    }

                    // The current session already serves this request and is kept.
                    boolean keepSession = (sessionState == 1 || sessionState == 3)
                            && (SurfaceRequest)currentEncoderSession.surfaceRequest == originalRequest
                            && !videoOutput.isPersistentRecordingInProgress();
                    // A session is kept only when it is in state 1 or 3, already holds this very
                    // request (identity, not equals) and no persistent recording is running;
                    // otherwise a fresh session replaces it.
                    if (!keepSession) {
                        EncoderFactory encoderFactory = videoOutput.encoderFactory;
                        Executor executor = videoOutput.executor;
                        SerialExecutor backgroundExecutor = videoOutput.sequentialExecutor;
                        VideoEncoderSession newEncoderSession = new VideoEncoderSession(encoderFactory, backgroundExecutor, executor);
                        MediaSpec mediaSpec = (MediaSpec) Recorder.getObservableData(videoOutput.mediaSpecSource);
                        EncoderInfoFinder encoderInfoFinder = videoOutput.encoderInfoFinder;
                        FutureResult requestFuture;
                        // A freshly built session is expected to be in ordinal 0; any other state
                        // yields an already-failed future rather than configuring twice.
                        if (Enums.ordinal(newEncoderSession.state) != 0) {
                            String message = "configure() shouldn't be called in ".concat(StateNames.describe(newEncoderSession.state));
                            IllegalStateException error = new IllegalStateException(message);
                            requestFuture = new FailedFuture(1, error);
                        } else {
                            // Moving the state to 2 before building the futures marks the session
                            // as configuring, so a second configure() on it would take the failure
                            // path above.
                            newEncoderSession.state = 2;
                            newEncoderSession.surfaceRequest = originalRequest;
                            Logger.debug("VideoEncoderSession", "Create VideoEncoderSession: " + newEncoderSession);
                            // The ready and release futures are created before configuration
                            // starts, so listeners can attach to them at once whatever the
                            // outcome.
                            newEncoderSession.readyFuture = Utils.getFuture(new SessionResolver(newEncoderSession, 0));
                            newEncoderSession.releaseFuture = Utils.getFuture(new SessionResolver(newEncoderSession, 1));
                            Timebase timebase = (Timebase)this.second;
                            // Configuration uses the request and timebase from this task plus the
                            // recorder's current media spec and encoder info finder.
                            CallbackFuture surfaceFuture = Utils.getFuture(new ConfigureResolver(newEncoderSession, originalRequest, timebase, encoderInfoFinder, mediaSpec));
                            // A callback on the configure future runs on the session's own
                            // executor and reacts to its outcome for the new session.
                            FutureUtils.addCallback(surfaceFuture, new DispatchHolder(14, newEncoderSession), (Executor)newEncoderSession.executor);
                            // Wrapping as non-cancellable keeps a cancel on the returned future
                            // from cancelling the underlying configuration.
                            requestFuture = FutureUtils.nonCancellable(surfaceFuture);
                        }

                        // The recorder switches to the new session before the request completes,
                        // so later requests see it in the keep check above.
                        videoOutput.encoderSession = newEncoderSession;
                        // The completion callback is tied to this handler and the new session and
                        // runs on the recorder's serial executor, in order with other recorder
                        // work.
                        CallbackAdapter requestCompleteCallback = new CallbackAdapter(rec, newEncoderSession, 14, false);
                        FutureUtils.addCallback(requestFuture, requestCompleteCallback, backgroundExecutor);
                        // This break leaves the switch, so only the serviced and kept-session
                        // cases reach the warning below.
                        break;
                    }
                }

                // Reached when the request was already serviced or the current session keeps it;
                // the request is left untouched.
                Logger.warn("Recorder", "Ignore the SurfaceRequest " + originalRequest + " isServiced: " + originalRequest.isServiced() + " VideoEncoderSession: " + videoOutput.encoderSession + " has been configured with a persistent in-progress recording.");
                break;
            }
            case 8: {
                // Fails fast off the main thread, since the flag and both lists below are changed
                // without locking.
                Utils.checkState("Surface update cancellation should only occur on main thread.", Utils.isMainThread());
                ((AtomicBoolean)this.owner).set(true);
                // Setting the flag before removal tells any pending update for this poster that it
                // was cancelled, even if it already started.
                CallbackRegistry registry = (SurfaceCallbackRegistry)this.first;
                // The poster is removed from both the capture config callbacks and the state
                // callbacks, so neither path delivers to it afterwards.
                registry.captureConfig.callbacks.remove((ResultPoster)this.second);
                registry.stateCallbacks.remove((ResultPoster)this.second);
                break;
            }
            case 9: {
                AudioSource audioSource = (AudioSource)this.owner;
                // Ordinal 0 accepts the callback; ordinals 1 and 2 throw; any other ordinal
                // silently does nothing.
                int audioState = Enums.ordinal(audioSource.state);
                if (audioState != 0) {
                    // Registering after the source has started is treated as a programming error,
                    // because the callback would miss data already produced.
                    if (audioState == 1 || audioState == 2) {
                        throw new AssertionError("The audio recording callback must be registered before the audio source is started.");
                    }
                } else {
                    // Executor and callback are stored together, so callbacks always go out on the
                    // executor given with them.
                    audioSource.callbackExecutor = (Executor)this.first;
                    audioSource.audioCallback = (CallbackAdapter)this.second;
                }
                break;
            }
            case 10: {
                StateObservable stateObservable = ((AudioStream)this.owner).stateObservable;
                SerialExecutor streamExecutor = (SerialExecutor)(Executor)this.second;
                // The stream observer is added to the stream's state observable and will be
                // notified on the given serial executor.
                stateObservable.addObserver((StreamObserver)this.first, streamExecutor);
                break;
            }
            case 11: {
                String message = (String)this.first;
                Throwable cause = (Throwable)this.second;
                // The message and cause travel together; the cause may be null when the error has
                // no underlying exception.
                EncoderError error = new EncoderError(message, cause);
                ((EncoderCallback)this.owner).onError(error);
                break;
            }
            case 12: {
                MediaEncoder encoder = (MediaEncoder)this.owner;
                List data = (List)this.first;
                Runnable runnable = (Runnable)this.second;
                // In state 8 the codec is neither flushed nor stopped; every other state returns
                // it to a stopped or flushed state first.
                if (encoder.state != 8) {
                    // The debug line records only that pending encoded data or input buffers were
                    // given back; the list itself is not used further here.
                    if (!data.isEmpty()) {
                        Logger.debug(encoder.tag, "encoded data and input buffers are returned");
                    }

                    // Surface input that is still running is flushed instead of stopped, unless
                    // the device quirk is present; flushing keeps the codec configured for reuse.
                    if (encoder.input instanceof SurfaceInput && !encoder.inputStopped && DeviceQuirks.instance.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) == null) {
                        encoder.codec.flush();
                        encoder.codecFlushed = true;
                    } else {
                        // Stopping is used for buffer input, stopped surface input, or devices
                        // with the quirk.
                        encoder.codec.stop();
                    }
                }

                // The optional runnable runs after the codec is stopped or flushed and before the
                // state change, so it sees a quiescent codec.
                if (runnable != null) {
                    runnable.run();
                }

                // The state is captured before setState(1) overwrites it, because the restart
                // decision below needs the old value.
                int encoderState = encoder.state;
                // State 7 ends in a full release instead of a reset and restart.
                if (encoderState == 7) {
                    encoder.releaseInternal();
                } else {
                    // A flushed codec skips reset so its configuration survives; a stopped one
                    // must be reset before it can be started again.
                    if (!encoder.codecFlushed) {
                        encoder.reset();
                    }

                    encoder.setState(1);
                    // From state 5 the encoder restarts; from state 6 it restarts and then pauses
                    // again, so a stop during pause resumes as paused. Other states stay at state
                    // 1.
                    if (encoderState == 5 || encoderState == 6) {
                        encoder.start();
                        if (encoderState == 6) {
                            encoder.pause();
                        }
                    }
                }
                break;
            }
            case 13: {
                EncoderStateObservable session = (EncoderStateObservable)this.owner;
                Map pendingListeners = session.observers;
                SessionListener listener = (SessionListener)this.first;
                listener.getClass();
                Executor callbackExecutor = (Executor)this.second;
                callbackExecutor.getClass();
                // A repeat listener replaces its earlier executor in the map instead of adding a
                // second entry.
                pendingListeners.put(listener, callbackExecutor);
                SessionState currentSessionState = session.currentState;
                // The listener is immediately told the current session state on its own executor,
                // so it does not wait for the next change to learn it.
                callbackExecutor.execute(new StateNotifier(listener, currentSessionState));
                break;
            }
            case 14: {
                Executor eventExecutor = (Executor)this.first;
                EncoderCallback callback = (EncoderCallback)this.second;
                MediaEncoder encoder = ((EncoderEventRelay)this.owner).encoder;
                // In state 8 no event is posted at all.
                if (encoder.state != 8) {
                    try {
                        // CallbackTask kind 1 carries the callback to the caller's executor, so
                        // the callback never runs on the encoder's thread.
                        CallbackTask eventCallback = new CallbackTask(callback, 1);
                        eventExecutor.execute(eventCallback);
                    } catch (RejectedExecutionException exception) {
                        Logger.error(encoder.tag, "Unable to post to the supplied executor.", exception);
                    }
                }
                break;
            }
            case 15: {
                SurfaceRequestCallback surfaceCallback = ((SurfaceViewPreview)this.owner).surfaceCallback;
                // Any earlier request is cancelled before the new one is examined, so at most one
                // request is pending on this callback.
                surfaceCallback.cancelPreviousRequest();
                SurfaceRequest newRequest = (SurfaceRequest)this.first;
                // A pending invalidation consumes this request: it is refused and its release
                // completer set to null, and the flag is cleared so the next request is served.
                if (surfaceCallback.needToInvalidate) {
                    surfaceCallback.needToInvalidate = false;
                    newRequest.willNotProvideSurface();
                    // Completing the release future lets the requester free its side at once,
                    // since no surface will ever be handed out.
                    newRequest.releaseCompleter.set((Object)null);
                } else {
                    // The new request, its release callback and its resolution are stored before
                    // trying, and the provided flag reset so the surface must be matched again.
                    surfaceCallback.surfaceRequest = newRequest;
                    surfaceCallback.onSurfaceNotInUse = (OpenTask)this.second;
                    Size requestSize = newRequest.resolution;
                    surfaceCallback.targetSize = requestSize;
                    surfaceCallback.surfaceProvided = false;
                    // When the current surface cannot serve the request yet, the holder is resized
                    // to the requested size and completion waits for the surface to be recreated.
                    if (!surfaceCallback.tryToComplete()) {
                        Logger.debug("SurfaceViewImpl", "Wait for new Surface creation.");
                        surfaceCallback.preview.surfaceView.getHolder().setFixedSize(requestSize.getWidth(), requestSize.getHeight());
                    }
                }
                break;
            }
            case 16: {
                FileStore store = (FileStore) this.owner;
                RecordingWork current = (RecordingWork) this.first;
                AudioRecord input = (AudioRecord) this.second;
                Intrinsics.checkNotNullParameter(store, "$store");
                Intrinsics.checkNotNullParameter(current, "$current");
                Intrinsics.checkNotNullParameter(input, "$input");
                try {
                    // The WAV file sits in the current work's folder, resolved by the store.
                    File wav = store.resolveWorkFile(current, "microphone.wav");
                    WavWriter writer = new WavWriter(wav);
                    try {
                        // Each read fills up to 2048 16-bit samples; the WAV writer only writes
                        // the count actually read.
                        short[] buffer = new short[BUFFER_SAMPLES];
                        // The start timestamp is taken once, from the first read that returns a
                        // valid timestamp.
                        boolean timestampReady = false;
                        // Capture runs until the shared capturing flag drops, checked before every
                        // read.
                        while (PracticeRecording.capturing) {
                            // Mode 0 is AudioRecord.READ_BLOCKING, so the loop waits for data
                            // instead of spinning on empty reads.
                            int count = input.read(buffer, 0, buffer.length, 0);
                            // A negative count is an AudioRecord error code; it ends the loop
                            // quietly when capture was stopped meanwhile, else it becomes an
                            // error.
                            if (count < 0) {
                                if (!PracticeRecording.capturing) {
                                    break;
                                }
                                throw new IllegalStateException("麦克风录制中断");
                            }
                            if (!timestampReady) {
                                AudioTimestamp ts = new AudioTimestamp();
                                // Time base 0 is the monotonic clock and a return of 0 is success;
                                // failures are retried on the next read.
                                if (input.getTimestamp(ts, 0) == 0) {
                                    // Start time is the timestamp's clock time minus the frames
                                    // already recorded at 48000 frames per second; at 5.0 s with
                                    // frame position 96000 it is 5.0 − 2.0 = 3.0 s.
                                    PracticeRecording.audioStartTime = (double) ts.nanoTime / 1_000_000_000.0
                                            - (double) ts.framePosition / 48_000.0;
                                    timestampReady = true;
                                }
                            }
                            // Samples are written before the level is computed, so the file keeps
                            // up even if the level update is slow.
                            writer.writeSamples(buffer, count);
                            // The level is the largest absolute sample in this read; shorts widen
                            // to int first, so −32768 gives 32768 and a level of exactly 1.0.
                            int peak = 0;
                            int i = 0;
                            while (i < count) {
                                peak = Math.max(peak, Math.abs(buffer[i]));
                                i++;
                            }
                            // Dividing by 32768 maps the peak into 0.0 to 1.0; a peak of 16384
                            // gives 0.5.
                            PracticeRecording.inputLevel = peak / 32768.0;
                        }
                    } catch (Throwable recordError) {
                        // The writer is closed with the capture error attached before rethrowing,
                        // so the file is finalised whatever went wrong.
                        CloseableKt.closeFinally(writer, recordError);
                        throw recordError;
                    }
                    // Normal end of capture closes the writer once, after the loop.
                    CloseableKt.closeFinally(writer, (Throwable) null);
                } catch (Throwable error) {
                    // Errors are reported on the main handler only while capture is still on;
                    // failures that happen after a stop are dropped.
                    if (PracticeRecording.capturing) PracticeRecording.mainHandler.post(new ErrorReporter(0, error));
                }
                break;
            }
            case 17: {
                int index = RecordingEditorActivity.DEFAULT_TAB;
                RecordingEditorActivity this$0 = (RecordingEditorActivity)this.owner;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                File finalSource = (File)this.second;
                Intrinsics.checkNotNullParameter(finalSource, "$source");
                // The whole UI update is skipped once the activity is destroyed, so a late export
                // result does not touch dead views.
                if (!this$0.destroyed) {
                    // Export is marked finished and controls re-enabled before the outcome is
                    // known, so both success and failure leave the screen usable.
                    this$0.isExporting = false;
                    this$0.setControlsEnabled(true);
                    TextView save = this$0.save;
                    if (save == null) {
                        // Each view is checked like a Kotlin lateinit property: an unset view
                        // throws UninitializedPropertyAccessException naming it.
                        Intrinsics.throwUninitializedPropertyAccessException("save");
                        throw null;
                    }

                    // The save button label depends on whether the export is audio or video.
                    save.setText(this$0.isAudioExport() ? "保存音频" : "保存到相册");
                    View progress = this$0.progress;
                    if (progress == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progress");
                        throw null;
                    }

                    // 8 is View.GONE, hiding the progress view.
                    progress.setVisibility(8);
                    Object exportResult = this.first;
                    // first holds either a plain value or a Failure wrapper; exceptionOrNull
                    // returns the wrapped error, or null on success.
                    Throwable fx = Result.exceptionOrNull(exportResult);
                    if (fx == null) {
                        Comparable exported = (Comparable)exportResult;
                        // A File result comes from the pre-Android 10 path and still needs a media
                        // scan; a Uri result is already indexed, so the export is reported saved
                        // at once.
                        if (!(exported instanceof File)) {
                            this$0.onExportSaved(finalSource);
                        } else {
                            File file = (File)exported;
                            // The MIME type passed to the scanner matches the export kind, and the
                            // listener receives the activity and original draft source.
                            MediaScannerConnection.scanFile(this$0, new String[]{file.getAbsolutePath()}, new String[]{this$0.isAudioExport() ? "audio/mp4" : "video/mp4"}, new MediaScanListener(this$0, finalSource));
                        }
                    } else {
                        TextView status = this$0.statusText;
                        if (status == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }

                        // A failure without a message shows the fixed cancellation text; either
                        // way a suffix notes that the draft is kept.
                        String message = fx.getMessage();
                        String statusMessage = message;
                        if (message == null) {
                            statusMessage = "导出已取消";
                        }

                        status.setText(statusMessage.concat(" \u00b7 草稿已保留"));
                    }
                }
                break;
            }
            case 18: {
                int index = RecordingEditorActivity.DEFAULT_TAB;
                RecordingEditorActivity this$0 = (RecordingEditorActivity)this.owner;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                File originalSource = (File)this.first;
                Intrinsics.checkNotNullParameter(originalSource, "$source");
                File shareFile = (File)this.second;
                Intrinsics.checkNotNullParameter(shareFile, "$target");
                Object shareResult;
                try {
                    // Copies without overwrite using an 8192-byte buffer; an existing target file
                    // makes the copy throw, which ends up as a Failure result.
                    FilesKt.copyTo(originalSource, shareFile, false, 8192);
                    // The Uri comes from the FileProvider registered under the package name plus
                    // ".recordings.files", so the copy must sit in a folder that provider serves.
                    shareResult = FileProvider.getUriForFile(this$0, this$0.getPackageName() + ".recordings.files", shareFile);
                } catch (Throwable shareError) {
                    // Any copy or Uri error is wrapped as a Failure so the handler always receives
                    // one result object.
                    shareResult = new Failure(shareError);
                }

                // The result is handed back through the activity's handler with EditorCallback
                // kind 7.
                this$0.handler.post(new EditorCallback(this$0, 7, shareResult));
                break;
            }
            case 19: {
                int index = RecordingEditorActivity.DEFAULT_TAB;
                RecordingEditorActivity this$0 = (RecordingEditorActivity)this.first;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                File originalSource2 = (File)this.second;
                Intrinsics.checkNotNullParameter(originalSource2, "$source");
                // Here owner carries the Uri and first the activity, unlike the other activity
                // branches.
                Uri scannedUri = (Uri)this.owner;
                // A null Uri means the file exists but was not indexed; the user gets a notice
                // instead of the saved flow.
                if (scannedUri != null) {
                    this$0.onExportSaved(originalSource2);
                } else {
                    TextView status = this$0.statusText;
                    if (status == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }

                    status.setText("文件已写入，系统索引尚未完成，可稍后查看。");
                }
                break;
            }
            case 20: {
                int index = RecordingEditorActivity.DEFAULT_TAB;
                RecordingEditorActivity this$0 = (RecordingEditorActivity)this.owner;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                AtomicBoolean exportToken = (AtomicBoolean)this.first;
                Intrinsics.checkNotNullParameter(exportToken, "$token");
                File drafSource = (File)this.second;
                Intrinsics.checkNotNullParameter(drafSource, "$source");
                Object result;

                try {
                    // The millisecond timestamp keeps repeated exports from colliding, and the
                    // extension follows the export kind.
                    String name = "口琴之家-" + System.currentTimeMillis() + "." + (this$0.isAudioExport() ? "m4a" : "mp4");
                    // API 29 is Android 10, where the MediaStore pending-item route below becomes
                    // available.
                    if (Build.VERSION.SDK_INT < 29) {
                        // Before Android 10 the export is written straight into the public folder.
                        File root = Environment.getExternalStoragePublicDirectory(this$0.isAudioExport() ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_MOVIES);
                        File targetDir = new File(root, "口琴之家");
                        // mkdirs' result is not checked; a folder that cannot be created surfaces
                        // as a failure when the output stream is opened.
                        targetDir.mkdirs();
                        File localFile = new File(targetDir, name);

                        try {
                            FileInputStream source = new FileInputStream(drafSource);
                            try {
                                FileOutputStream target = new FileOutputStream(localFile);
                                try {
                                    // Copying runs in 64 KiB chunks, with the cancel token checked
                                    // before each chunk.
                                    byte[] buffer = new byte[65536];
                                    copy: {
                                        // Hitting end of file breaks out of the labelled block and
                                        // skips the throw; leaving the loop because the token was
                                        // set throws CancellationException.
                                        while (!exportToken.get()) {
                                            int count = source.read(buffer);
                                            if (count < 0) {
                                                break copy;
                                            }

                                            target.write(buffer, 0, count);
                                        }

                                        throw new CancellationException();
                                    }
                                } catch (Throwable copyError) {
                                    // The output is closed with the copy error attached before
                                    // rethrowing, so the error is not lost if closing fails too.
                                    CloseableKt.closeFinally(target, copyError);
                                    throw copyError;
                                }

                                // On the success path the target closes before the source, the
                                // reverse of opening.
                                CloseableKt.closeFinally(target, (Throwable) null);
                            } catch (Throwable writeError) {
                                CloseableKt.closeFinally(source, writeError);
                                throw writeError;
                            }

                            CloseableKt.closeFinally(source, (Throwable) null);
                            // A File result tells kind 17 to run a media scan for this path.
                            result = localFile;
                        } catch (Throwable exportError) {
                            // Any failure, cancellation included, deletes the partial file before
                            // rethrowing.
                            localFile.delete();
                            throw exportError;
                        }
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("_display_name", name);
                        values.put("mime_type", this$0.isAudioExport() ? "audio/mp4" : "video/mp4");
                        values.put("relative_path", (this$0.isAudioExport() ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_MOVIES) + "/口琴之家");
                        // The item is inserted as pending, so other apps do not see it until it is
                        // fully written and published below.
                        values.put("is_pending", 1);
                        Uri createdUri = this$0.getContentResolver().insert(this$0.isAudioExport() ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        result = createdUri;
                        // result already holds the Uri, but a null insert throws, so a null Uri is
                        // never posted as success.
                        if (createdUri == null) {
                            throw new IllegalStateException("无法创建导出文件");
                        }

                        try {
                            OutputStream output = this$0.getContentResolver().openOutputStream(createdUri);
                            Unit written;
                            // A null stream is turned into an explicit failure a few lines below
                            // instead of copying nothing.
                            if (output == null) {
                                written = null;
                            } else {
                                try {
                                    FileInputStream source = new FileInputStream(drafSource);
                                    try {
                                        byte[] buffer = new byte[65536];
                                        copy: {
                                            // Same chunked, cancellable copy as the pre-Android 10
                                            // path, writing into the MediaStore stream.
                                            while (!exportToken.get()) {
                                                int count = source.read(buffer);
                                                if (count < 0) {
                                                    break copy;
                                                }

                                                output.write(buffer, 0, count);
                                            }

                                            // Thrown only when the token stops the loop; the
                                            // labelled break on end of file skips it.
                                            throw new CancellationException();
                                        }
                                    } catch (Throwable copyError) {
                                        CloseableKt.closeFinally(source, copyError);
                                        throw copyError;
                                    }

                                    CloseableKt.closeFinally(source, (Throwable) null);
                                } catch (Throwable writeError) {
                                    CloseableKt.closeFinally(output, writeError);
                                    throw writeError;
                                }

                                CloseableKt.closeFinally(output, (Throwable) null);
                                written = Unit.INSTANCE;
                            }

                            // Reached only when openOutputStream returned null.
                            if (written == null) {
                                throw new IllegalStateException("无法写入相册");
                            }

                            // The token is checked again after the streams close, so a cancel
                            // during the final chunk still stops publishing.
                            if (exportToken.get()) {
                                throw new IllegalStateException("导出已取消");
                            }

                            ContentResolver resolver = this$0.getContentResolver();
                            ContentValues publishedValues = new ContentValues();
                            // Clearing the pending flag publishes the item; an update that changes
                            // no rows counts as failure.
                            publishedValues.put("is_pending", 0);
                            if (resolver.update(createdUri, publishedValues, (String)null, (String[])null) <= 0) {
                                throw new IllegalStateException("相册写入失败");
                            }
                        } catch (Throwable publishError) {
                            // Any failure after the insert deletes the MediaStore entry, so no
                            // empty or partial item is left behind.
                            this$0.getContentResolver().delete(createdUri, (String)null, (String[])null);
                            throw publishError;
                        }
                    }
                } catch (Throwable exportError) {
                    // Every error, including the rethrown cleanup cases, becomes a Failure, so
                    // exactly one result is always posted.
                    result = new Failure(exportError);
                }

                // The outcome goes back through the activity's handler as a kind 17 task carrying
                // the result and the draft source.
                this$0.handler.post(new TaskRunnable(this$0, result, drafSource, 17));
                break;
            }
            case 21: {
                SegmentedScreenRecorder worker = (SegmentedScreenRecorder)this.owner;
                Intrinsics.checkNotNullParameter(worker, "this$0");
                Ref.ObjectRef failure = (Ref.ObjectRef)this.first;
                Intrinsics.checkNotNullParameter(failure, "$failure");
                CountDownLatch ready = (CountDownLatch)this.second;
                Intrinsics.checkNotNullParameter(ready, "$ready");

                // Runs the setup step, then always counts the latch down, so a thread waiting on
                // it is never left blocked.
                try {
                    worker.configureEgl();
                } catch (Throwable eglError) {
                    // The error is stored before the latch is released, so the waiting thread
                    // reads it once the wait ends.
                    failure.element = eglError;
                    // On failure the worker releases what it set up before signalling.
                    worker.release();
                } finally {
                    ready.countDown();
                }
                break;
            }
            case 22: {
                Function1 onDone = (Function1) this.owner;
                Intrinsics.checkNotNullParameter(onDone, "$onDone");
                Context context = (Context) this.first;
                Intrinsics.checkNotNullParameter(context, "$context");
                String source = (String) this.second;
                Intrinsics.checkNotNullParameter(source, "$source");
                // This local is never read; the save call below runs on whatever thread executes
                // this task.
                ExecutorService saverExecutor = ImageSaver.executor;
                Object saveResult;
                try {
                    // The application context is used for the save, so the caller's context is not
                    // kept by it.
                    Context ctx = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(ctx, "getApplicationContext(...)");
                    // A successful save yields Unit; any thrown error is caught and wrapped as a
                    // Failure.
                    ImageSaver.saveImage(ctx, source);
                    saveResult = Unit.INSTANCE;
                } catch (Throwable saveError) {
                    saveResult = new Failure(saveError);
                }
                // onDone always receives exactly one Result, on the thread that ran the save.
                onDone.invoke(new Result(saveResult));
                break;
            }
            case 23: {
                CameraStateTracker service = (CameraStateTracker)this.owner;
                // The listener is added to the set and its executor to the map keyed by the
                // listener, so a repeat add replaces the executor.
                ListenerRegistry listeners = service.listenerRegistry;
                ResultPoster listener = (ResultPoster) this.second;
                ((HashSet)listeners.listeners).add(listener);
                ((ArrayMap)listeners.executors).put(listener, (Executor) this.first);
                break;
            }
            // Forwards the surface-prepared event unchanged to the wrapped camera state callback.
            case 24:
            ((StateCallbackAdapter)this.owner).delegate.onSurfacePrepared((CameraCaptureSession) this.first, (Surface) this.second);
                break;
            // Catch-all for every kind outside 0 to 24, so any unknown kind is treated as a
            // request-monitor completion.
            default: {
                RequestMonitor monitor = (RequestMonitor)this.owner;
                monitor.getClass();
                // After logging, the finished future is removed from the monitor's pending list; a
                // future not in the list leaves it unchanged.
                Log.d("RequestMonitor", "RequestListener " + (RequestListener)this.first + " done " + monitor);
                ((List)monitor.pendingFutures).remove((FutureResult)this.second);
            }
        }

    }
    /**
     * Samples per microphone read in kind 16: 2048 16-bit samples, 4096 bytes of PCM per call.
     */
    private static final int BUFFER_SAMPLES = 2_048;
}
