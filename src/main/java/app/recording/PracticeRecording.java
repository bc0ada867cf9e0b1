/*
 * Runs one practice recording at a time, tracked by a phase string kept in static fields. prepare
 * validates the stage and asks for the microphone, startProjection asks for screen-capture
 * consent, and startCapture opens the microphone, the accompaniment and a screen or camera source.
 * startCountdown and beginRecording fix the timing origins, and stop tears everything down and
 * hands the work to a finalizer. Capture resources, screen geometry and the session are shared
 * static fields that these methods set and clear in that order. The generation counter is bumped
 * on each new preparation or cancellation and handed to permission callbacks when they are
 * created.
 */
package app.recording;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import f2.Result;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import app.bridge.BridgeEvent;
import app.bridge.HomeEventBus;
import app.bridge.KeepScreenOn;
import app.bridge.ResolveCallback;
import app.bridge.WebBridge;
import app.host.HostActivity;
import app.media.FileStore;
import app.media.TaskRunnable;
import app.tasks.RecordingListTask;
import app.timing.TickTask;
import app.ui.LeaveReply;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;

import androidx.camera.video.Recording;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarania.harmonicahome.recording.RecordingService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class PracticeRecording {

    /**
     * Countdown length. startCountdown adds it to the current time in seconds (3000 / 1000.0 =
     * 3.0) and schedules PlaybackTask after the same delay, so the two agree.
     */
    private static final long COUNTDOWN_MS = 3000;

    /**
     * Set when stop begins tearing down. While it is true, later stop calls only queue their
     * reply, fail returns early and startCountdown does nothing.
     */
    public static boolean finalizing;
    /**
     * Set by runTest before the microphone request; while it is true, both prepare and runTest
     * refuse to start.
     */
    public static boolean audioPending;
    /**
     * Invoked by onActivityLeave when the leaving activity is the one being tracked.
     */
    public static Function0 pendingTask;
    /**
     * Real display size and density, taken in prepare. They size the virtual display and let
     * computeCropRect recognise a full-screen capture.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensity;
    public static long lastTick;
    public static FileStore store;
    /**
     * Current work. prepare and cancelPreparing set it to null, and its id is how callers name the
     * recording they act on.
     */
    public static volatile RecordingWork session;
    public static String userId;
    /**
     * Bumped by prepare, by cancelPreparing and by the sessionless branch of onActivityLeave.
     * prepare, startProjection and startCameraPermission copy its value into the callbacks they
     * create.
     */
    public static volatile int generation;
    public static double offset;
    public static Integer savedOrientation;
    /**
     * Set in startCapture together with recordingService. A non-null value counts as having
     * capture, and stop releases and clears it.
     */
    public static MediaProjection mediaProjection;
    public static VirtualDisplay virtualDisplay;
    /**
     * Window-drawing capture, created only when no virtual display could be made, on API 26 and
     * up.
     */
    public static ScreenFrameCapture fallbackCapture;
    public static SegmentedScreenRecorder videoRecorder;
    public static CameraPreviewController camera;
    public static AudioRecord audioRecord;
    public static Thread audioThread;
    public static MediaPlayer accompanimentPlayer;
    public static RecordingService recordingService;
    public static AudioManager audioManager;
    /**
     * Set just before the microphone starts and cleared in stop before the AudioRecord is stopped.
     */
    public static volatile boolean capturing;
    /**
     * Seconds on the nowSeconds clock, taken right before startRecording. startCountdown and
     * beginRecording copy it into microphoneOrigin.
     */
    public static volatile double audioStartTime;
    /**
     * Reported as the status level; this class only reads it.
     */
    public static volatile double inputLevel;
    /**
     * Seconds on the nowSeconds clock at which the countdown ends. buildStatus derives the
     * remaining whole seconds from it.
     */
    public static double countdownEnd;

    public static final PracticeRecording INSTANCE = new PracticeRecording();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * Weak, so a destroyed activity is not kept alive. prepare replaces it, and methods compare
     * against it or skip activity work once it has been cleared.
     */
    public static WeakReference<AppCompatActivity> activityRef = new WeakReference<>(null);

    /**
     * Phase string. idle, draft and failed count as inactive; any other value, such as preparing,
     * ready, countdown, recording or finalizing, counts as active.
     */
    public static volatile String state = "idle";
    public static final AudioFocusListener focusListener = new AudioFocusListener();
    /**
     * Stage bounds in screen pixels as x, y, width and height, set by prepare. The default unit
     * square holds only until then.
     */
    public static double[] stageRect = {0.0, 0.0, 1.0, 1.0};
    /**
     * On-screen left, top, width and height of the activity content view, set by prepare.
     */
    public static int[] contentRect = {0, 0, 1, 1};
    /**
     * Raised again whenever startCapture creates a new screen recorder.
     */
    public static boolean pendingFrame = true;

    /**
     * Replies waiting on the finalization in progress. stop adds to it both when it starts
     * finalizing and when a finalization is already running.
     */
    public static final ArrayList<Function1> pendingReplies = new ArrayList<>();

    /**
     * Posted when the countdown starts and removed by stop.
     */
    public static final TickTask countdownTick = new TickTask(1);

    private PracticeRecording() {
    }

    /**
     * Reads the required id field, which throws JSONException if it is absent. It then asks the
     * store for that id's work directory, discards the result and returns the id.
     */
    public static final String readId(JSONObject object, FileStore fileStore) throws JSONException {
        String id = object.getString("id");
        fileStore.getWorkDir(id);
        return id;
    }

    // Stage bounds relative to the captured area, clamped to 0..1.
    public static float[] computeCropRect(int width, int height) {
        // A capture within 3 px of the real screen size in both dimensions is treated as full
        // screen, with the whole display as the reference area; otherwise the content view rect is
        // used. Example: a 1080x2400 screen, stage {0, 300, 1080, 600} and a 1080x2400 capture
        // give x0 0, y0 300/2400 = 0.125, x1 1 and y1 900/2400 = 0.375.
        boolean fullScreen = Math.abs(height - screenHeight) < 4 && Math.abs(width - screenWidth) < 4;
        int left = fullScreen ? 0 : contentRect[0];
        int top = fullScreen ? 0 : contentRect[1];
        int areaWidth = fullScreen ? screenWidth : contentRect[2];
        int areaHeight = fullScreen ? screenHeight : contentRect[3];
        // Parts of the stage outside the reference area are clamped to its edge, so each result
        // stays within 0..1.
        float x0 = RangesKt.coerceIn((float) ((stageRect[0] - left) / (double) areaWidth), 0.0F, 1.0F);
        float y0 = RangesKt.coerceIn((float) ((stageRect[1] - top) / (double) areaHeight), 0.0F, 1.0F);
        float x1 = RangesKt.coerceIn((float) ((stageRect[0] + stageRect[2] - left) / (double) areaWidth), 0.0F, 1.0F);
        float y1 = RangesKt.coerceIn((float) ((stageRect[1] + stageRect[3] - top) / (double) areaHeight), 0.0F, 1.0F);
        return new float[]{x0, y0, x1, y1};
    }

    /**
     * The message may be null, in which case the status has no message field.
     */
    public static void notifyState(String message) {
        HomeEventBus.emit(BridgeEvent.RECORDING_STATE, buildStatus(message));
    }

    /**
     * True once startCapture has stored a service or a projection. fail, cancelPreparing,
     * onActivityLeave and stop use it to choose between a full stop and a plain reset.
     */
    public static boolean getHasCapture() {
        return recordingService != null || mediaProjection != null;
    }

    public static boolean getActive() {
        return !CollectionsKt.listOf(new String[]{"idle", "draft", "failed"}).contains(state);
    }

    /**
     * Monotonic seconds from nanoTime. Every origin and countdown time uses this clock, so they
     * compare only with each other and not with wall time.
     */
    public static double nowSeconds() {
        return System.nanoTime() / 1_000_000_000.0;
    }

    /**
     * Allowed only in the ready phase, for the current session id, from the tracked activity and
     * while no camera controller exists. Any other call falls through to the exception at the end.
     */
    public static void startCameraPermission(AppCompatActivity activity, String id, ResolveCallback callback) {
        if (Objects.equals(state, "ready")) {
            RecordingWork current = session;
            RecordingActivity fragment = null;
            if (Objects.equals(current != null ? current.id : null, id) && activityRef.get() == activity
                    && camera == null) {
                int startGeneration = generation;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment existing = fragmentManager.findFragmentByTag("practice-recording-permissions");
                if (existing instanceof RecordingActivity) {
                    fragment = (RecordingActivity) existing;
                }
                if (fragment == null) {
                    fragment = new RecordingActivity();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(fragment, "practice-recording-permissions");
                    // commitNow attaches the fragment synchronously, so requireContext and the
                    // launcher below work within the same call.
                    transaction.commitNow();
                }
                RecordingCallback onResult = new RecordingCallback(startGeneration, id, activity, callback);
                // A second request while one is pending throws rather than overwrite the stored
                // callback.
                if (fragment.pendingFlagCallback != null) {
                    throw new IllegalStateException("\u8bf7\u5148\u5b8c\u6210\u7cfb\u7edf\u6388\u6743");
                }
                // 0 is PERMISSION_GRANTED. An existing grant answers the callback at once;
                // otherwise the callback is stored and the system prompt is launched.
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.CAMERA") == 0) {
                    onResult.invoke(Boolean.TRUE);
                } else {
                    fragment.pendingFlagCallback = onResult;
                    fragment.documentLauncher.launch("android.permission.CAMERA");
                }
                return;
            }
        }
        throw new IllegalStateException("\u8bf7\u5728\u5f55\u5236\u51c6\u5907\u9636\u6bb5\u6253\u5f00\u6444\u50cf\u5934"
                .toString());
    }

    /**
     * True only when id names the current session and that session is in an active phase.
     */
    public static boolean isRecording(String id) {
        RecordingWork current = session;
        return Objects.equals(current != null ? current.id : null, id) && getActive();
    }

    /**
     * Builds the snapshot sent with each recording-state event. Any throwable, including the
     * checked JSONException, is rethrown unchecked through sneakyThrow.
     */
    public static JSONObject buildStatus(String message) {
        try {
            AudioDeviceInfo output;
            MediaPlayer player;
            // The accompaniment's routed output can be read only on API 28 and up. Otherwise
            // output stays null and the fallback branches below apply.
            if (Build.VERSION.SDK_INT >= 28 && (player = accompanimentPlayer) != null) {
                output = player.getRoutedDevice();
            } else {
                output = null;
            }
            // Bluetooth is true only for a known routed output of one of these four types; a null
            // output gives false.
            boolean bluetooth = CollectionsKt.contains(CollectionsKt.listOf(new Integer[]{
                            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                            AudioDeviceInfo.TYPE_BLE_HEADSET,
                            AudioDeviceInfo.TYPE_BLE_SPEAKER}),
                    output != null ? Integer.valueOf(output.getType()) : null);
            // Speaker: the routed output is the built-in speaker, or, with no known route,
            // no wired, Bluetooth or USB headset is attached.
            boolean speaker;
            if (output != null && output.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                speaker = true;
            } else if (output == null) {
                speaker = true;
                AudioManager manager = audioManager;
                if (manager != null) {
                    AudioDeviceInfo[] outputs = manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                    if (outputs != null) {
                        for (AudioDeviceInfo device : outputs) {
                            if (CollectionsKt.listOf(new Integer[]{
                                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                                    AudioDeviceInfo.TYPE_WIRED_HEADSET,
                                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                                    AudioDeviceInfo.TYPE_USB_HEADSET}).contains(device.getType())) {
                                speaker = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                speaker = false;
            }
            JSONObject status = new JSONObject().put("phase", state);
            RecordingWork current = session;
            status.put("id", current != null ? current.id : null);
            double elapsed;
            // While recording, elapsed is live time since origin, floored at 0. In other phases it
            // is the stored duration, or 0 without a session.
            if (Objects.equals(state, "recording")) {
                double now = nowSeconds();
                RecordingWork recording = session;
                elapsed = RangesKt.coerceAtLeast(now - (recording != null ? recording.origin : nowSeconds()), 0.0);
            } else {
                RecordingWork recording = session;
                elapsed = recording != null ? recording.duration : 0.0;
            }
            status.put("elapsed", elapsed);
            double position = 0.0;
            // Position follows the accompaniment origin when the session has accompaniment, and
            // the session origin otherwise. Outside recording it stays 0.
            if (Objects.equals(state, "recording")) {
                double now = nowSeconds();
                RecordingWork recording = session;
                double start;
                if (recording != null && recording.hasAccompaniment) {
                    start = session.accompanimentOrigin;
                } else {
                    RecordingWork fallback = session;
                    start = fallback != null ? fallback.origin : nowSeconds();
                }
                position = RangesKt.coerceAtLeast(now - start, 0.0);
            }
            status.put("position", position);
            // During the countdown, the remaining seconds are rounded up and never shown below 1.
            // For example, 2.3 s left gives 3, and -0.2 s gives ceil 0, so 1 is shown. Other
            // phases report 0.
            int countdown = 1;
            if (Objects.equals(state, "countdown")) {
                int remaining = (int) Math.ceil(countdownEnd - nowSeconds());
                if (remaining >= 1) {
                    countdown = remaining;
                }
            } else {
                countdown = 0;
            }
            status.put("countdown", countdown);
            AudioRecord recorder = audioRecord;
            AudioDeviceInfo inputDevice;
            CharSequence inputName;
            String input;
            // Falls back to a fixed label when there is no recorder, no routed device or no
            // product name.
            if (recorder == null || (inputDevice = recorder.getRoutedDevice()) == null
                    || (inputName = inputDevice.getProductName()) == null || (input = inputName.toString()) == null) {
                input = "\u7cfb\u7edf\u9ed8\u8ba4\u9ea6\u514b\u98ce";
            }
            status.put("input", input);
            CharSequence outputName;
            String outputLabel;
            if (output == null || (outputName = output.getProductName()) == null
                    || (outputLabel = outputName.toString()) == null) {
                outputLabel = "\u7cfb\u7edf\u5f53\u524d\u64ad\u653e\u8bbe\u5907";
            }
            status.put("output", outputLabel)
                    .put("speaker", speaker)
                    .put("bluetooth", bluetooth)
                    .put("level", inputLevel);
            RecordingWork latest = session;
            // Defaults to false when there is no session.
            status.put("interrupted", latest != null ? latest.interrupted : false);
            if (message != null) {
                status.put("message", message);
            }
            return status;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Refuses while a recording is active or another test is pending. It then marks the test
     * pending and asks for the microphone through the shared permissions fragment.
     */
    public static void runTest(AppCompatActivity activity, ResolveCallback callback) {
        if (getActive() || audioPending) {
            throw new IllegalStateException("\u8bf7\u5148\u7ed3\u675f\u5f55\u5236\u6216\u8bd5\u97f3");
        }
        audioPending = true;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment existing = fragmentManager.findFragmentByTag("practice-recording-permissions");
        RecordingActivity fragment;
        if (existing instanceof RecordingActivity) {
            fragment = (RecordingActivity) existing;
        } else {
            fragment = null;
        }
        if (fragment == null) {
            fragment = new RecordingActivity();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, "practice-recording-permissions");
            transaction.commitNow();
        }
        // StartCallback receives the resolve callback and the activity, and the outcome is
        // delivered through it rather than returned.
        fragment.requestMicrophone(new StartCallback(callback, 2, activity));
    }

    /**
     * Requires the preparing phase with a session; otherwise it throws before storing anything.
     * The service and projection are stored before anything else can fail, so fail sees capture
     * and runs a full stop. Every throwable in the body is routed to fail rather than propagated.
     */
    public final void startCapture(RecordingService service, MediaProjection projection) {
        if (!Objects.equals(state, "preparing") || session == null) {
            throw new IllegalStateException("\u5f55\u5236\u4f1a\u8bdd\u5df2\u53d6\u6d88");
        }
        recordingService = service;
        mediaProjection = projection;
        FileStore localStore = store;
        RecordingWork candidate = session;
        try {
            // Checked again here because the grant may have been revoked since prepare asked for
            // it.
            if (ContextCompat.checkSelfPermission(service, "android.permission.RECORD_AUDIO") != 0) {
                throw new IllegalStateException("\u9ea6\u514b\u98ce\u6743\u9650\u5df2\u88ab\u64a4\u9500");
            }
            if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                throw new IllegalStateException("\u97f3\u9891\u6b63\u5728\u88ab\u5176\u4ed6\u5e94\u7528\u4f7f\u7528"
                        .toString());
            }
            boolean unprocessedSupported = Objects.equals(
                    audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED), "true");
            // A non-positive size is one of AudioRecord's error codes, meaning this format is not
            // supported.
            int bufferSize = AudioRecord.getMinBufferSize(48_000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                throw new IllegalStateException("\u8bbe\u5907\u4e0d\u652f\u6301\u4e50\u5668\u5f55\u97f3");
            }
            // UNPROCESSED is used only when the audio manager reports support for it.
            int source = unprocessedSupported ? MediaRecorder.AudioSource.UNPROCESSED
                    : MediaRecorder.AudioSource.VOICE_RECOGNITION;
            // Example: a minimum of 3840 bytes becomes 8192, while a larger minimum is kept as it
            // is.
            int captureSize = Math.max(bufferSize, 8_192);
            AudioRecord recorder = new AudioRecord(source, 48_000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, captureSize);
            // A recorder that failed to initialise is released before throwing.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                recorder.release();
                throw new IllegalStateException("\u9ea6\u514b\u98ce\u6682\u65f6\u4e0d\u53ef\u7528");
            }
            audioRecord = recorder;
            Ref.ObjectRef recorderRoute = new Ref.ObjectRef();
            RoutingListener recorderRouting = new RoutingListener(recorderRoute, 0);
            // Route changes are reported on the main thread, and the ObjectRef gives the listener
            // a mutable holder.
            recorder.addOnRoutingChangedListener(recorderRouting, mainHandler);
            // A player is created only for sessions that have accompaniment. The accompaniment
            // file must already be in the work directory.
            if (candidate.hasAccompaniment) {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(localStore.resolveWorkFile(candidate, "accompaniment.wav").getAbsolutePath());
                    player.setVolume(0.8F, 0.8F);
                    // Prepared synchronously; the accompaniment file must already exist in the work
                    // directory. A player that cannot be prepared is released here.
                    player.prepare();
                } catch (Throwable error) {
                    player.release();
                    throw error;
                }
                player.setOnErrorListener(new PlayerErrorListener());
                accompanimentPlayer = player;
            }
            if (Build.VERSION.SDK_INT >= 28) {
                Ref.ObjectRef playerRoute = new Ref.ObjectRef();
                MediaPlayer player = accompanimentPlayer;
                if (player != null) {
                    player.addOnRoutingChangedListener(new RoutingListener(playerRoute, 1), mainHandler);
                }
            }
            audioStartTime = nowSeconds();
            capturing = true;
            recorder.startRecording();
            // The reader thread starts after startRecording and receives the store, the session
            // and the recorder. Its handle is kept in audioThread.
            Thread thread = new Thread(new TaskRunnable(localStore, candidate, recorder, 16), "kq-microphone");
            thread.start();
            audioThread = thread;
            // Without a projection there is no screen source. Camera sessions need an open camera
            // controller; in all cases the screen is kept on and the countdown starts immediately.
            if (projection == null) {
                if (Objects.equals(candidate.mediaType, "camera")) {
                    CameraPreviewController controller = camera;
                    if (controller == null) {
                        throw new IllegalStateException("\u6444\u50cf\u5934\u5df2\u5173\u95ed");
                    }
                    controller.start();
                }
                AppCompatActivity activity = activityRef.get();
                if (activity != null) {
                    KeepScreenOn.setKeepScreenOn(activity, this, true);
                }
                startCountdown();
                return;
            }

            // Scales the stage so its short side is at most 720 and its long side at most 1280,
            // never enlarging it. Example: a 1440x2000 stage gives min(1, 720/1440 = 0.5,
            // 1280/2000 = 0.64) = 0.5, so 720x1000. A 1080x600 stage stays 1080x600.
            double frameScale = Math.min(1.0, Math.min(720 / Math.min(stageRect[2], stageRect[3]),
                    1_280 / Math.max(stageRect[2], stageRect[3])));
            File workDir = localStore.getWorkDir(candidate.id);
            int outputWidth = (int) (stageRect[2] * frameScale);
            int outputHeight = (int) (stageRect[3] * frameScale);
            SegmentedScreenRecorder screenRecorder = new SegmentedScreenRecorder(workDir, outputWidth, outputHeight,
                    new StartCallback(candidate, 0, localStore));
            videoRecorder = screenRecorder;
            pendingFrame = true;
            int sourceWidth = screenWidth;
            int sourceHeight = screenHeight;
            float[] cropRect = computeCropRect(sourceWidth, sourceHeight);
            // The crop, in 0..1 of the full-screen source, is posted to the recorder's handler so
            // it is applied in order with the recorder's other work.
            screenRecorder.handler.post(new RegionUpdater(screenRecorder, sourceWidth, sourceHeight, cropRect));
            ProjectionCallback projectionCallback = new ProjectionCallback(projection, screenRecorder);
            projection.registerCallback(projectionCallback, mainHandler);
            Surface surface = screenRecorder.surface;
            // The virtual display mirrors the whole screen at its real size into the recorder's
            // surface, and the crop above picks the stage out of it.
            if ((virtualDisplay = projection.createVirtualDisplay(
                    "\u4e50\u97f3\u574a\u6f14\u594f\u5f55\u5236", screenWidth, screenHeight, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, mainHandler)) == null) {
                // On failure, the projection is dropped and stopped, with errors ignored.
                // recordingService still counts as capture, so a later failure still goes through
                // stop.
                mediaProjection = null;
                try {
                    projection.stop();
                } catch (Throwable ignored) {
                }
                if (Build.VERSION.SDK_INT < 26) {
                    throw new IllegalStateException(
                            "\u7cfb\u7edf\u65e0\u6cd5\u542f\u52a8\u5f55\u5c4f\uff0c\u8bf7\u91cd\u8bd5\u6216\u9009\u62e9\u5176\u4ed6\u5f55\u5236\u65b9\u5f0f"
                                    .toString());
                }
                AppCompatActivity fallbackActivity = activityRef.get();
                if (fallbackActivity == null) {
                    throw new IllegalStateException("\u5b66\u4e60\u9875\u5df2\u5173\u95ed");
                }
                // Without a virtual display, frames are drawn from the app window instead.
                int captureWidth = Math.max(2, (int) (stageRect[2] * frameScale) / 2 * 2);
                int captureHeight = Math.max(2, (int) (stageRect[3] * frameScale) / 2 * 2);
                screenRecorder.handler.post(new RegionUpdater(screenRecorder, captureWidth, captureHeight,
                        new float[]{0.0F, 0.0F, 1.0F, 1.0F}));
                ScreenFrameCapture capture = new ScreenFrameCapture((HostActivity) fallbackActivity, stageRect,
                        screenRecorder.surface, captureWidth, captureHeight);
                fallbackCapture = capture;
                // A capture that is already running is refused before its frame loop is posted.
                if (capture.running) {
                    throw new IllegalStateException("Check failed.");
                }
                capture.running = true;
                capture.mainHandler.post(capture.frameRunnable);
                notifyState("\u7cfb\u7edf\u5f55\u5c4f\u6682\u4e0d\u53ef\u7528\uff0c\u5df2\u5207\u6362\u4e3a\u4ec5\u5f55\u5236\u4e50\u97f3\u574a\u753b\u9762");
            }
            // Reached on both the virtual display path and the window capture path.
            AppCompatActivity activity = activityRef.get();
            if (activity != null) {
                KeepScreenOn.setKeepScreenOn(activity, this, true);
            }
        } catch (Throwable error) {
            fail(error);
        }
    }

    /**
     * Does nothing for any id other than the current session's, and is refused once capture
     * resources exist. Otherwise it bumps the generation, deletes the work directory and returns
     * the session to idle.
     */
    public final void cancelPreparing(String id) {
        RecordingWork current = session;
        if (!Objects.equals(current != null ? current.id : null, id)) {
            return;
        }
        Log.i("PracticeRecording", "\u53d6\u6d88\u51c6\u5907\uff1a\u9636\u6bb5=" + state);
        if (getHasCapture()) {
            throw new IllegalStateException("\u8bf7\u5148\u7ed3\u675f\u5f55\u5236");
        }
        generation++;
        FilesKt.deleteRecursively(store.getWorkDir(id));
        session = null;
        state = "idle";
        reset();
        notifyState(null);
    }

    /**
     * Runs only in the preparing phase and not while finalizing. Example: at now 100.0,
     * countdownEnd, origin and accompanimentOrigin all become 103.0. microphoneOrigin keeps the
     * actual microphone start, so origin minus microphoneOrigin is the audio captured before the
     * countdown ends.
     */
    public final void startCountdown() {
        if (Objects.equals(state, "preparing") && !finalizing) {
            RecordingWork candidate = session;
            double start = nowSeconds() + COUNTDOWN_MS / 1_000.0;
            countdownEnd = start;
            candidate.origin = start;
            candidate.accompanimentOrigin = start;
            candidate.microphoneOrigin = audioStartTime;
            candidate.state = "countdown";
            // The session state is set before the save, so the stored record already reads
            // countdown.
            store.writeWork(candidate);
            state = "countdown";
            SegmentedScreenRecorder recorder = videoRecorder;
            if (recorder != null) {
                double absolute = countdownEnd;
                // The countdown end time is posted to the screen recorder's handler.
                recorder.handler.post(new TimestampUpdater(recorder, absolute));
            }
            notifyState(null);
            // PlaybackTask fires when the countdown ends, while countdownTick starts right away.
            mainHandler.postDelayed(new PlaybackTask(candidate, 0), COUNTDOWN_MS);
            mainHandler.post(countdownTick);
        }
    }

    /**
     * Ignored while finalizing, since stop is already running. With capture resources, it stops as
     * an interrupted recording; without them, it marks the phase failed and resets. In both cases,
     * the error message or a default is published.
     */
    public final void fail(Throwable error) {
        Log.e("PracticeRecording", "\u5f55\u5236\u5931\u8d25", error);
        if (finalizing) {
            return;
        }
        if (getHasCapture()) {
            stop(true, StopAction.RECORDING_ERROR);
        } else {
            state = "failed";
            reset();
        }
        String message = error.getMessage();
        notifyState(message == null ? "\u5f55\u5236\u5931\u8d25\uff0c\u539f\u59cb\u7d20\u6750\u5df2\u4fdd\u7559" : message);
    }

    /**
     * Moves a session into recording and restarts origin from now. videoOrigin gets the same
     * value, and stop computes a nonzero duration only when videoOrigin is above 0.
     */
    public final void beginRecording(RecordingWork candidate) {
        candidate.origin = nowSeconds();
        candidate.videoOrigin = candidate.origin;
        candidate.microphoneOrigin = audioStartTime;
        candidate.accompanimentOrigin = candidate.origin;
        candidate.state = "recording";
        state = "recording";
        // Records whether output goes to the speaker at the moment recording starts.
        candidate.speaker = buildStatus(null).optBoolean("speaker");
        MediaPlayer player = accompanimentPlayer;
        if (player != null) {
            player.start();
        }
        store.writeWork(candidate);
        // The message is chosen only by media type: one text for camera sessions and another for
        // all other sessions.
        notifyState(Objects.equals(candidate.mediaType, "camera")
                ? "\u672a\u6388\u6743\u5f55\u5c4f\uff0c\u5c06\u5f55\u5236\u6444\u50cf\u5934\u753b\u9762"
                : "\u672a\u6388\u6743\u5f55\u5c4f\uff0c\u5c06\u53ea\u5f55\u5236\u97f3\u9891");
    }

    /**
     * Returns true only when a stop was started for the leaving activity. Calls for any activity
     * other than the tracked one do nothing.
     */
    public final boolean onActivityLeave(AppCompatActivity activity) {
        if (activityRef.get() == activity && getActive()) {
            Log.i("PracticeRecording", "\u79bb\u5f00\u5b66\u4e60\u9875\uff1a\u9636\u6bb5=" + state);
        }
        if (activityRef.get() == activity) {
            Function0 task = pendingTask;
            if (task != null) {
                task.invoke();
            }
        }
        if (activityRef.get() == activity && getActive()) {
            // Without capture, the preparation is cancelled. When there is no session id, the
            // phase is reset directly after bumping the generation.
            if (!getHasCapture()) {
                RecordingWork candidate = session;
                String id;
                if (candidate != null && (id = candidate.id) != null) {
                    INSTANCE.cancelPreparing(id);
                } else {
                    generation++;
                    state = "idle";
                    reset();
                    notifyState(null);
                }
                return false;
            }
            // With capture, the recording is stopped as interrupted and LeaveReply receives the
            // result.
            stop(true, new LeaveReply(2, activity));
            return true;
        }
        return false;
    }

    /**
     * Checks every input before touching shared state, except stageRect, which is replaced before
     * its own checks run. It then records screen and content geometry, locks the orientation,
     * enters preparing with a fresh generation and asks for the microphone. PrepareRecordingAction
     * continues from the permission result.
     */
    public final void prepare(
            AppCompatActivity activity, WebView webView, JSONObject params, ResolveCallback callback) throws JSONException {
        if (getActive() || audioPending) {
            throw new IllegalStateException("\u5df2\u6709\u5f55\u5236\u6216\u8bd5\u97f3\u6b63\u5728\u8fdb\u884c"
                    .toString());
        }
        FileStore localStore = store;
        if (StringsKt.isBlank(FileStore.getUserId())) {
            throw new IllegalStateException(
                    "\u767b\u5f55\u72b6\u6001\u5c1a\u672a\u540c\u6b65\uff0c\u8bf7\u91cd\u65b0\u6253\u5f00\u5b66\u4e60\u9875"
                            .toString());
        }
        String uid = userId = FileStore.getUserId();

        double duration = params.getDouble("duration");
        // Accepts durations in (0, 3600] seconds. NaN, infinities, 0 and anything above an hour
        // are rejected.
        if (Double.isInfinite(duration) || Double.isNaN(duration) || !(duration > 0) || !(duration <= 3600)) {
            throw new IllegalArgumentException("\u672c\u6b21\u5f55\u5236\u65f6\u957f\u9700\u5728 1 \u5c0f\u65f6\u4ee5\u5185"
                    .toString());
        }
        JSONObject stage = params.getJSONObject("stage");
        double viewportWidth = stage.getDouble("viewportWidth");
        double viewportHeight = stage.getDouble("viewportHeight");
        if (Double.isInfinite(viewportWidth) || Double.isNaN(viewportWidth)
                || Double.isInfinite(viewportHeight) || Double.isNaN(viewportHeight)
                || !(viewportWidth > 0) || !(viewportHeight > 0)) {
            throw new IllegalArgumentException("\u5b66\u4e60\u9875\u5c1a\u672a\u51c6\u5907\u597d");
        }
        int[] webViewLocation = new int[2];
        webView.getLocationOnScreen(webViewLocation);
        // Converts stage coordinates from viewport units to screen pixels by scaling to the
        // WebView's size and adding its screen position. Example: a 400x800 viewport and a
        // 1080x2160 WebView at (0, 120), with stage y 100 and height 300, give y =
        // 100/800*2160+120 = 390 and height 810.
        stageRect = new double[]{
                stage.getDouble("x") / viewportWidth * webView.getWidth() + webViewLocation[0],
                stage.getDouble("y") / viewportHeight * webView.getHeight() + webViewLocation[1],
                stage.getDouble("width") / viewportWidth * webView.getWidth(),
                stage.getDouble("height") / viewportHeight * webView.getHeight(),
        };
        for (double value : stageRect) {
            if (Double.isInfinite(value) || Double.isNaN(value)) {
                throw new IllegalArgumentException("\u5f55\u5236\u753b\u9762\u8303\u56f4\u65e0\u6548");
            }
        }
        // Each side must be larger than 40 px.
        if (!(stageRect[2] > 40) || !(stageRect[3] > 40)) {
            throw new IllegalArgumentException("\u5f55\u5236\u753b\u9762\u8303\u56f4\u65e0\u6548");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, including the areas of the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.densityDpi;
        View contentView = activity.findViewById(android.R.id.content);
        int[] contentLocation = new int[2];
        contentView.getLocationOnScreen(contentLocation);
        contentRect = new int[]{contentLocation[0], contentLocation[1], contentView.getWidth(), contentView.getHeight()};

        activityRef = new WeakReference<>(activity);
        // The current orientation is saved so reset can restore it, and is then locked for the
        // session.
        savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        audioManager = activity.getSystemService(AudioManager.class);
        RecordingActivity fragment = null;
        // The session stays null until the permission flow creates it. The generation is read
        // after the bump, so callbacks created earlier hold an older value.
        session = null;
        state = "preparing";
        generation++;
        int startGeneration = generation;
        notifyState(null);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment existing = fragmentManager.findFragmentByTag("practice-recording-permissions");
        if (existing instanceof RecordingActivity) {
            fragment = (RecordingActivity) existing;
        }
        if (fragment == null) {
            fragment = new RecordingActivity();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, "practice-recording-permissions");
            transaction.commitNow();
        }
        fragment.requestMicrophone(new PrepareRecordingAction(startGeneration, localStore, uid, callback, params, duration));
    }

    /**
     * Releases per-session resources and restores the activity, but leaves state and session to
     * the caller. The camera field is cleared before release is called.
     */
    public final void reset() {
        userId = null;
        CameraPreviewController controller = camera;
        camera = null;
        if (controller != null) {
            controller.release();
        }
        Activity activity = activityRef.get();
        if (activity != null) {
            Integer orientation = savedOrientation;
            if (orientation != null) {
                activity.setRequestedOrientation(orientation.intValue());
            }
            KeepScreenOn.setKeepScreenOn(activity, this, false);
        }
        savedOrientation = null;
        AudioManager manager = audioManager;
        if (manager != null) {
            manager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * Valid only in the ready phase, for the current session id, and when the session owner equals
     * the current user id. Otherwise the exception at the end is thrown.
     */
    public final void startProjection(AppCompatActivity activity, String id, ResolveCallback callback) {
        if (Objects.equals(state, "ready")) {
            RecordingWork current = session;
            if (Objects.equals(current != null ? current.id : null, id)) {
                RecordingWork owned = session;
                if (Objects.equals(owned != null ? owned.owner : null,
                        store != null ? FileStore.getUserId() : null)) {
                    // The phase goes back to preparing before the prompt, because startCapture
                    // requires that phase.
                    state = "preparing";
                    int startGeneration = generation;
                    notifyState(null);
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    Fragment existing = fragmentManager.findFragmentByTag("practice-recording-permissions");
                    RecordingActivity fragment;
                    if (existing instanceof RecordingActivity) {
                        fragment = (RecordingActivity) existing;
                    } else {
                        fragment = null;
                    }
                    if (fragment == null) {
                        fragment = new RecordingActivity();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(fragment, "practice-recording-permissions");
                        transaction.commitNow();
                    }
                    RecordingConsentResult onResult = new RecordingConsentResult(startGeneration, id, activity);
                    if (fragment.pendingResultCallback != null) {
                        throw new IllegalStateException("\u8bf7\u5148\u5b8c\u6210\u5f55\u5c4f\u6388\u6743");
                    }
                    fragment.pendingResultCallback = onResult;
                    MediaProjectionManager projectionManager = fragment.requireContext().getSystemService(
                            MediaProjectionManager.class);
                    fragment.resultLauncher.launch(projectionManager.createScreenCaptureIntent());
                    // The bridge request is answered here with the current status, before the user
                    // responds to the consent prompt.
                    JSONObject status = buildStatus(null);
                    Throwable error = Result.exceptionOrNull(status);
                    WebBridge bridge = callback.bridge;
                    int requestId = callback.id;
                    if (error == null) {
                        bridge.sendResult(requestId, status, true);
                    } else {
                        String message = error.getMessage();
                        bridge.sendResult(requestId, message == null ? "\u5f55\u5236\u64cd\u4f5c\u5931\u8d25" : message, false);
                    }
                    return;
                }
            }
        }
        throw new IllegalStateException("\u5f55\u5236\u51c6\u5907\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u8bd5");
    }

    /**
     * Finishes the current recording once; while finalizing, the reply is queued for that run. An
     * active session in ready without capture is cancelled and answered with a failure.
     */
    public final void stop(boolean interrupted, Function1 reply) {
        if (finalizing) {
            pendingReplies.add(reply);
            return;
        }
        RecordingWork candidate = session;
        Object result = candidate;
        if (candidate != null && getActive()) {
            if (!getHasCapture() && Objects.equals(state, "ready")) {
                cancelPreparing(candidate.id);
                IllegalStateException error = new IllegalStateException("\u5f55\u5236\u5df2\u53d6\u6d88");
                reply.invoke(new Result(new Failure(error)));
                return;
            }
            finalizing = true;
            pendingReplies.add(reply);
            state = "finalizing";
            candidate.state = "finalizing";
            // Duration runs from origin to now, floored at 0, but only if beginRecording set
            // videoOrigin. For example, origin 103.0 and now 163.5 give 60.5.
            candidate.duration = candidate.videoOrigin > 0.0
                    ? RangesKt.coerceAtLeast(nowSeconds() - candidate.origin, 0.0)
                    : 0.0;
            candidate.interrupted = interrupted;
            store.writeWork(candidate);
            notifyState(null);
            mainHandler.removeCallbacks(countdownTick);
            MediaPlayer player = accompanimentPlayer;
            if (player != null) {
                player.stop();
            }
            // The player is stopped, then released, then dropped.
            MediaPlayer releasedPlayer = accompanimentPlayer;
            if (releasedPlayer != null) {
                releasedPlayer.release();
            }
            accompanimentPlayer = null;
            // Cleared before the recorder is stopped. A failing stop is ignored so the teardown
            // continues.
            capturing = false;
            try {
                AudioRecord recorder = audioRecord;
                if (recorder != null) {
                    recorder.stop();
                }
            } catch (Throwable ignored) {
            }
            // Window capture exists only on API 26 and up, matching where startCapture creates it.
            if (Build.VERSION.SDK_INT >= 26) {
                ScreenFrameCapture capture = fallbackCapture;
                if (capture != null) {
                    capture.running = false;
                    capture.mainHandler.removeCallbacks(capture.frameRunnable);
                }
            }
            fallbackCapture = null;
            // The display and the projection are released and their fields are cleared.
            VirtualDisplay display = virtualDisplay;
            if (display != null) {
                display.release();
            }
            virtualDisplay = null;
            MediaProjection projection = mediaProjection;
            if (projection != null) {
                projection.stop();
            }
            mediaProjection = null;
            // A single finish handler for both the screen recorder and the camera recording. The
            // other routes go straight to RecordingFinalizer on ioExecutor.
            FlagForwarder finish = new FlagForwarder(2, candidate, interrupted);
            SegmentedScreenRecorder screenRecorder = videoRecorder;
            // A screen recorder takes precedence. Otherwise, camera sessions close their
            // recording, audio sessions finalize with success and any other case finalizes with a
            // failure.
            if (screenRecorder != null) {
                screenRecorder.handler.post(new RecordingListTask(screenRecorder, 8, finish));
            } else if (Objects.equals(candidate.mediaType, "camera")) {
                CameraPreviewController controller = camera;
                if (controller != null) {
                    Recording recording = controller.recording;
                    // A camera that never started a recording finalizes with a failure instead of
                    // waiting for a callback.
                    if (recording == null) {
                        IllegalStateException error = new IllegalStateException(
                                "\u6444\u50cf\u5934\u89c6\u9891\u5c1a\u672a\u5f00\u59cb");
                        ioExecutor.execute(new RecordingFinalizer(candidate, new Failure(error), interrupted));
                    } else {
                        controller.pendingCallback = finish;
                        recording.close();
                    }
                } else {
                    IllegalStateException error = new IllegalStateException("\u6444\u50cf\u5934\u5df2\u5173\u95ed");
                    ioExecutor.execute(new RecordingFinalizer(candidate, new Failure(error), interrupted));
                }
            } else if (Objects.equals(candidate.mediaType, "audio")) {
                ioExecutor.execute(new RecordingFinalizer(candidate, Unit.INSTANCE, interrupted));
            } else {
                IllegalStateException error = new IllegalStateException(
                        "\u6ca1\u6709\u5b8c\u6574\u7684\u5f55\u5c4f\u6570\u636e");
                ioExecutor.execute(new RecordingFinalizer(candidate, new Failure(error), interrupted));
            }
            return;
        }
        // For an inactive session, a draft is returned as the result, while no session or any
        // other phase yields a failure.
        if (!Objects.equals(candidate != null ? candidate.state : null, "draft")) {
            IllegalStateException error = new IllegalStateException("\u6ca1\u6709\u6b63\u5728\u5f55\u5236\u7684\u4f5c\u54c1");
            result = new Failure(error);
        }
        reply.invoke(new Result(result));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
