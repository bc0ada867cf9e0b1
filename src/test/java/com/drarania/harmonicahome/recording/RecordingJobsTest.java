/*
 * Drives the practice-recording jobs end to end through the page's JavaScript bridge under
 * Robolectric. Each test opens WebPageActivity, posts practiceRecording messages to the WebBridge
 * registered as KQHomeNative, and reads the answers back from the scripts PageScripts records.
 * PracticeRecording keeps its state in static fields, so setUp and tearDown reset them. Every
 * message is followed by settle, so io-thread and main-looper work is done before anything is
 * asserted. Flows that need screen-capture consent go prepare, then start, then consent, which
 * delivers the result and starts RecordingService by hand. Looper-timed phases such as the
 * countdown advance with idleFor, while capture that runs in real time gets Thread.sleep and
 * waitFor.
 */
package com.drarania.harmonicahome.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import org.robolectric.RuntimeEnvironment;
import app.bridge.HomeEventBus;
import app.bridge.WebBridge;
import app.recording.PracticeRecording;
import app.session.SessionStore;
import com.drarania.harmonicahome.web.WebPageActivity;
import com.drarania.harmonicahome.web.WebPane;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import android.app.Activity;
import android.app.Notification;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import androidx.camera.lifecycle.ProcessCameraProvider;
import android.media.MediaFormat;
import org.json.JSONObject;
import org.robolectric.shadows.util.DataSource;

/** The recording jobs, each driven by the page's practiceRecording message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageScripts.class})
public class RecordingJobsTest {
  // The Robolectric application, used for permissions, services and the no-backup and cache
  // directories.
  Application app;
  WebPageActivity page;
  // Kept so tests can drive the lifecycle, for example pause() in audioTestRules.
  org.robolectric.android.controller.ActivityController<WebPageActivity> pageController;
  // The bridge of the most recent openPage; a later openPage replaces it.
  WebBridge bridge;
  // A new test instance is created per test, so ids start at 1 each time. The hand-picked ids 51,
  // 52, 98 and 99 stay above what send reaches in any one test.
  int nextId;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Clears static recording state that an earlier test in the same JVM could have left behind.
    resetRecording();
    HomeEventBus.handlers.clear();
    PageScripts.all.clear();
    // The userId u1 here is what prepareCreatesTheWorkReady expects as the work's owner.
    SessionStore.session = "{\"userId\":\"u1\"}";
    // Every MediaPlayer data source reports a 5000 ms duration and no preparation delay, so the
    // accompaniment player can prepare and play without real audio.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    ScreenProjection.reset();
  }

  @After
  public void tearDown() throws Exception {
    // Lets pending io and main-thread work finish before the static state is wiped, so late work
    // cannot write into the next test.
    settle();
    resetRecording();
    SessionStore.session = null;
  }

  static void resetRecording() {
    PracticeRecording.state = "idle";
    PracticeRecording.session = null;
    PracticeRecording.finalizing = false;
    PracticeRecording.audioPending = false;
    PracticeRecording.pendingTask = null;
    PracticeRecording.pendingReplies.clear();
    PracticeRecording.recordingService = null;
    PracticeRecording.mediaProjection = null;
    PracticeRecording.virtualDisplay = null;
    PracticeRecording.fallbackCapture = null;
    PracticeRecording.videoRecorder = null;
    PracticeRecording.camera = null;
    PracticeRecording.audioRecord = null;
    PracticeRecording.audioThread = null;
    PracticeRecording.accompanimentPlayer = null;
    PracticeRecording.capturing = false;
    PracticeRecording.store = null;
    PracticeRecording.userId = null;
    PracticeRecording.savedOrientation = null;
    PracticeRecording.audioManager = null;
    // An empty reference instead of null, so code that calls activityRef.get() sees no activity
    // rather than failing.
    PracticeRecording.activityRef = new WeakReference<>(null);
  }

  /** Opens the practice page the way the app does, with its WebBridge. */
  void openPage(String path) {
    // setup() runs create, start and resume, so the page and its WebView exist and the bridge is
    // registered when this returns.
    pageController = Robolectric.buildActivity(WebPageActivity.class,
        new Intent(app, WebPageActivity.class).putExtra("path", path)).setup();
    page = pageController.get();
    WebView webView = ((WebPane) page.binding.pane).webView;
    // The bridge is looked up by the interface name the page exposes to JavaScript, so postMessage
    // here is the same entry the page script uses.
    bridge = (WebBridge) shadowOf(webView).getJavascriptInterface("KQHomeNative");
  }

  /** Posts {"operation": ...} and returns the message id. */
  int send(String payload) throws Exception {
    int id = ++nextId;
    // The payload is spliced in raw and must itself be a JSON object. Id 3 with
    // {"operation":"test"} gives
    // {"action":"practiceRecording","id":3,"payload":{"operation":"test"}}.
    bridge.postMessage("{\"action\":\"practiceRecording\",\"id\":" + id + ",\"payload\":" + payload + "}");
    // Settling here means immediate answers are already recorded when send returns. Answers that
    // wait on looper time, like the audio test, still need idleFor.
    settle();
    return id;
  }

  /** Runs the io thread and the main looper until both are quiet. */
  static void settle() throws Exception {
    // Five rounds let work that hops between the io executor and the main looper a few times come
    // to rest. A chain of more hops would still be pending afterwards.
    for (int i = 0; i < 5; i++) {
      // Waiting on an empty task blocks until the executor reaches it, after work queued before
      // it.
      PracticeRecording.ioExecutor.submit(() -> { }).get();
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static void idleFor(long ms) throws Exception {
    // Advances the main looper's clock, so delayed messages such as countdown or timeout steps
    // fire without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    settle();
  }

  /** The [id, ok, value] the page got for a message, or null. */
  static JSONArray reply(int id) throws Exception {
    // Scans newest first, so a repeated id returns its latest answer. The "[id," match means id 3
    // matches "[3," but not "[13,".
    for (int i = PageScripts.all.size() - 1; i >= 0; i--) {
      String s = PageScripts.all.get(i);
      if (s.startsWith("window.__KQHomeResolve") && s.contains("[" + id + ",")) {
        // Takes the text from the first '[' to the last ']'. Index 0 is the id, 1 is the ok flag,
        // and 2 is the value or the error text.
        return new JSONArray(s.substring(s.indexOf('['), s.lastIndexOf(']') + 1));
      }
    }
    return null;
  }

  /** Lets real time and the main looper run until the condition holds (or the time is up). */
  static boolean waitFor(java.util.function.BooleanSupplier condition, long ms) throws Exception {
    // Each round sleeps 50 ms of real time for capture threads, then advances the looper 50 ms. A
    // limit of 8000 allows at most 160 rounds.
    for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
      Thread.sleep(50);
      idleFor(50);
    }
    // Checked once more, so the result is the condition at return even when the time ran out.
    return condition.getAsBoolean();
  }

  // A 400x800 viewport with the stage rectangle at y 100, 400 wide and 300 high. Tests break it by
  // zeroing viewportWidth or narrowing width to 50.
  static final String STAGE = "{\"viewportWidth\":400,\"viewportHeight\":800,"
      + "\"x\":0,\"y\":100,\"width\":400,\"height\":300}";

  /** Prepares a work from the practice page; returns its id. */
  String prepare(String extra) throws Exception {
    // Gives the recordings directory 200,000 blocks with 100,000 free, so the space check passes.
    // The no-space case in prepareRefusesBadRequestsAndCleansUp sends prepare directly and skips
    // this.
    ShadowStatFs.registerStats(new File(app.getNoBackupFilesDir(), "recordings"), 200_000, 100_000, 100_000);
    // The extra text is appended inside options after stage, so it must start with a comma, such
    // as ,"accompanimentUrl":"...".
    int id = send("{\"operation\":\"prepare\",\"options\":{\"duration\":60,\"title\":\"Take\","
        + "\"scoreId\":\"s1\",\"stage\":" + STAGE + extra + "}}");
    JSONArray answer = reply(id);
    // The failed answer itself is the assertion message, so a refusal shows its text.
    assertEquals(String.valueOf(answer), true, answer.get(1));
    return answer.getJSONObject(2).getString("id");
  }

  /** Answers the screen-capture consent and starts the service the way the system does. */
  RecordingService consent(int resultCode) throws Exception {
    ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
    // Screen-capture consent carries an empty data Intent when granted and none when refused.
    // RESULT_CANCELED leads to audio-only takes in later tests.
    shadowOf(page).receiveResult(request.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
    settle();
    // The started-service Intent is only queued by the consent result, so the service is built and
    // started here with start id 1. Later tests send ids 2 and up for follow-up commands.
    Intent start = shadowOf(app).getNextStartedService();
    RecordingService service = Robolectric.buildService(RecordingService.class, start).create().get();
    service.onStartCommand(start, 0, 1);
    settle();
    return service;
  }

  @Test
  public void audioTestCapturesPlaysBackAndAnswersStatus() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    int id = send("{\"operation\":\"test\"}");
    // The test capture is still running, and no answer has been sent yet.
    assertTrue(PracticeRecording.audioPending);
    assertEquals(null, reply(id));
    // Five seconds of looper time lets the test capture and its playback finish, after which the
    // answer and the cleanup appear.
    idleFor(5000);
    JSONArray answer = reply(id);
    assertEquals(true, answer.get(1));
    assertEquals("idle", answer.getJSONObject(2).getString("phase"));
    assertFalse(PracticeRecording.audioPending);
    // Test captures are written to the cache under the recording-test- prefix; none may remain
    // once the test ends.
    assertEquals(0, app.getCacheDir().listFiles((d, n) -> n.startsWith("recording-test-")).length);
  }

  @Test
  @Config(shadows = {Microphone.class, ScreenProjection.Manager.class, ScreenProjection.Projection.class,
      ScreenProjection.Display.class, VideoEncoder.Codec.class, VideoEncoder.Egl.class,
      VideoEncoder.EglExt.class, VideoEncoder.Texture.class})
  public void screenRecordingStartsInServiceAndStopsIntoDraft() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    String work = prepare("");
    int start = send("{\"operation\":\"start\",\"id\":\"" + work + "\"}");
    assertEquals("preparing", reply(start).getJSONObject(2).getString("phase"));
    RecordingService service = consent(Activity.RESULT_OK);
    // The foreground notification uses id 2801, shows the expected title, and carries one action.
    assertEquals(2801, shadowOf(service).getLastForegroundNotificationId());
    Notification shown = shadowOf(service).getLastForegroundNotification();
    assertEquals("\u53e3\u7434\u4e4b\u5bb6\u6b63\u5728\u5f55\u5236\u6f14\u594f",
        shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(1, shown.actions.length);
    // Real time is needed because the countdown and the encoder start run off the main looper;
    // 8000 ms is the upper bound.
    assertTrue(waitFor(() -> "recording".equals(PracticeRecording.state), 8000));
    // The page must have been told of the countdown phase before recording.
    assertTrue(PageScripts.all.toString().contains("\"phase\":\"countdown\""));
    // A second start request leaves the running capture and its service alone.
    service.onStartCommand(new Intent(app, RecordingService.class), 0, 2);
    settle();
    assertEquals("recording", PracticeRecording.state);
    assertFalse(shadowOf(service).isStoppedBySelf());
    // Lets the capture write about 0.6 s of real material before stopping.
    Thread.sleep(600);
    // Registers what the media parser reports for the segment and the joined file before the stop
    // finalizes them.
    File dir = mediaFiles(work);
    // A second stop while finalizing waits and gets the same summary.
    bridge.postMessage("{\"action\":\"practiceRecording\",\"id\":51,\"payload\":{\"operation\":\"stop\",\"id\":\"" + work + "\"}}");
    // Posted without settling in between, so the second stop arrives while the first is still
    // finalizing.
    bridge.postMessage("{\"action\":\"practiceRecording\",\"id\":52,\"payload\":{\"operation\":\"stop\",\"id\":\"" + work + "\"}}");
    assertTrue(waitFor(() -> { try { return reply(52) != null; } catch (Exception e) { return false; } }, 8000));
    // Both waiting stops get the same summary value.
    assertEquals(reply(52).get(2).toString(), reply(51).get(2).toString());
    JSONArray answer = reply(51);
    assertEquals(answer.toString(), true, answer.get(1));
    JSONObject summary = answer.getJSONObject(2);
    assertEquals("screen", summary.getString("mediaType"));
    assertFalse(summary.getBoolean("interrupted"));
    assertTrue(summary.getDouble("duration") > 0.3);
    assertEquals("draft", PracticeRecording.state);
    assertTrue(new File(dir, "screen.mp4").isFile());
    assertTrue(new File(dir, "segments.json").isFile());
    // 44 bytes of WAV header plus 48,000 bytes. At 48 kHz mono 16-bit that is 96,000 bytes a
    // second, so more than half a second of microphone audio.
    assertTrue(new File(dir, "microphone.wav").length() > 44 + 96_000 / 2);
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertTrue(shadowOf(service).isForegroundStopped());
    assertTrue(ScreenProjection.stopped);
  }

  String message(int id) throws Exception {
    JSONArray answer = reply(id);
    // Asserts the answer is a failure; the returned text is the error message at index 2.
    assertEquals(String.valueOf(answer), false, answer.get(1));
    return answer.getString(2);
  }

  /** The last message the page was told with a recording state event. */
  static String lastStateMessage() throws Exception {
    for (int i = PageScripts.all.size() - 1; i >= 0; i--) {
      String s = PageScripts.all.get(i);
      // Picks the newest emitted event whose text holds a "message" key; args[1] is the event
      // object.
      if (s.startsWith("window.__KQHomeEmit") && s.contains("\"message\"")) {
        JSONArray args = new JSONArray(s.substring(s.indexOf('['), s.lastIndexOf(']') + 1));
        return args.getJSONObject(1).getString("message");
      }
    }
    return null;
  }

  @Test
  public void prepareCreatesTheWorkReady() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    String work = prepare("");
    assertEquals("ready", PracticeRecording.state);
    JSONObject saved = new JSONObject(new String(java.nio.file.Files.readAllBytes(
        new File(app.getNoBackupFilesDir(), "recordings/" + work + "/work.json").toPath()), "UTF-8"));
    assertEquals("u1", saved.getString("owner"));
    assertEquals("Take", saved.getString("title"));
    assertEquals("s1", saved.getString("scoreId"));
    // Preparing locks the page orientation; cancelAndLeaving later checks it is unlocked again.
    assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED, page.getRequestedOrientation());
  }

  @Test
  public void prepareRefusesBadRequestsAndCleansUp() throws Exception {
    // Any path other than a practice page is refused.
    openPage("/mine");
    assertEquals("\u8bf7\u4ece\u5b66\u4e60\u9875\u5f00\u59cb\u5f55\u5236",
        message(send("{\"operation\":\"prepare\",\"options\":{\"duration\":60,\"stage\":" + STAGE + "}}")));
    openPage("/practice/p1");
    // A duration of 0 is outside the allowed range.
    assertEquals("\u672c\u6b21\u5f55\u5236\u65f6\u957f\u9700\u5728 1 \u5c0f\u65f6\u4ee5\u5185",
        message(send("{\"operation\":\"prepare\",\"options\":{\"duration\":0,\"stage\":" + STAGE + "}}")));
    // A viewport width of 0 is answered as a page that is not ready.
    assertEquals("\u5b66\u4e60\u9875\u5c1a\u672a\u51c6\u5907\u597d", message(send("{\"operation\":\"prepare\","
        + "\"options\":{\"duration\":60,\"stage\":" + STAGE.replace("\"viewportWidth\":400", "\"viewportWidth\":0") + "}}")));
    // A stage 50 wide inside the 400-wide viewport is refused as an invalid capture area.
    String narrow = STAGE.replace("\"width\":400", "\"width\":50");
    assertEquals("\u5f55\u5236\u753b\u9762\u8303\u56f4\u65e0\u6548",
        message(send("{\"operation\":\"prepare\",\"options\":{\"duration\":60,\"stage\":" + narrow + "}}")));
    // Without a session there is no user to own the work.
    SessionStore.session = null;
    assertTrue(message(send("{\"operation\":\"prepare\",\"options\":{\"duration\":60,\"stage\":" + STAGE + "}}"))
        .startsWith("\u767b\u5f55\u72b6\u6001\u5c1a\u672a\u540c\u6b65"));
    SessionStore.session = "{\"userId\":\"u1\"}";
    // No free space: the work directory is removed and the phase is idle again.
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // No StatFs stats are registered on this path, so the space check fails after the work
    // directory is created. The next asserts prove it is removed.
    assertEquals("\u53ef\u7528\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u7a7a\u95f4\u540e\u91cd\u8bd5",
        message(send("{\"operation\":\"prepare\",\"options\":{\"duration\":60,\"stage\":" + STAGE + "}}")));
    assertEquals("idle", PracticeRecording.state);
    String[] left = new File(app.getNoBackupFilesDir(), "recordings").list();
    assertEquals(0, left == null ? 0 : left.length);
    // Microphone refused at the system prompt.
    shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
    int denied = send("{\"operation\":\"prepare\",\"options\":{\"duration\":60,\"stage\":" + STAGE + "}}");
    org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
    // -1 is PackageManager.PERMISSION_DENIED, the user's answer at the system prompt.
    page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
    settle();
    assertTrue(message(denied).startsWith("\u9700\u8981\u9ea6\u514b\u98ce\u6743\u9650"));
    assertEquals("idle", PracticeRecording.state);
  }

  @Test
  public void audioTestRules() throws Exception {
    openPage("/practice/p1");
    shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
    int denied = send("{\"operation\":\"test\"}");
    org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
    // Denial comes through the activity's permission callback; the pending test answers only after
    // it and a settle.
    page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
    settle();
    assertEquals("\u9700\u8981\u9ea6\u514b\u98ce\u6743\u9650\u6765\u8bd5\u97f3", message(denied));
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    int first = send("{\"operation\":\"test\"}");
    // A test already running makes a second test request fail at once.
    assertEquals("\u8bf7\u5148\u7ed3\u675f\u5f55\u5236\u6216\u8bd5\u97f3", message(send("{\"operation\":\"test\"}")));
    // Pausing the page cancels the running test.
    pageController.pause();
    settle();
    assertEquals("\u8bd5\u97f3\u5df2\u4e2d\u65ad", message(first));
    assertFalse(PracticeRecording.audioPending);
  }

  @Test
  @Config(shadows = {Microphone.class})
  public void cancelAndLeaving() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    String work = prepare("");
    JSONArray answer = reply(send("{\"operation\":\"cancel\",\"id\":\"" + work + "\"}"));
    // Cancelling a prepared work returns to idle and deletes its directory.
    assertEquals("idle", answer.getJSONObject(2).getString("phase"));
    assertFalse(new File(app.getNoBackupFilesDir(), "recordings/" + work).exists());
    // -1 is SCREEN_ORIENTATION_UNSPECIFIED, so cancelling also unlocked the orientation.
    assertEquals(-1, page.getRequestedOrientation());
    work = prepare("");
    // Back on a prepared, unstarted work discards it and finishes the page.
    page.getOnBackPressedDispatcher().onBackPressed();
    settle();
    assertEquals("idle", PracticeRecording.state);
    assertFalse(new File(app.getNoBackupFilesDir(), "recordings/" + work).exists());
    assertTrue(page.isFinishing());
    // Leaving while recording stops the take and leaves once it is saved.
    openPage("/practice/p1");
    work = prepare("");
    send("{\"operation\":\"start\",\"id\":\"" + work + "\"}");
    // Refused consent gives an audio-only take.
    consent(Activity.RESULT_CANCELED);
    // 3000 ms of looper time takes the countdown into recording.
    idleFor(3000);
    Thread.sleep(300);
    page.getOnBackPressedDispatcher().onBackPressed();
    // Back during recording first stops and saves; the page finishes only after the save, hence
    // the wait.
    assertFalse(page.isFinishing());
    assertTrue(waitFor(() -> page.isFinishing(), 5000));
    assertEquals("draft", PracticeRecording.state);
    assertTrue(savedWork(work).getBoolean("interrupted"));
  }

  @Test
  @Config(shadows = {Microphone.class})
  public void audioOnlyRecordsMicrophoneAndStopsFromTheNotification() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    String work = prepare("");
    send("{\"operation\":\"start\",\"id\":\"" + work + "\"}");
    RecordingService service = consent(Activity.RESULT_CANCELED);
    // Right after consent the take is in its countdown and has fallen back to audio.
    assertEquals("countdown", PracticeRecording.state);
    assertEquals("audio", PracticeRecording.session.mediaType);
    idleFor(3000);
    assertEquals("recording", PracticeRecording.state);
    // The last state event tells the page that only audio is recorded.
    assertEquals("\u672a\u6388\u6743\u5f55\u5c4f\uff0c\u5c06\u53ea\u5f55\u5236\u97f3\u9891", lastStateMessage());
    Thread.sleep(500);
    // Cancel is refused while recording; only stop ends a take.
    assertEquals("\u8bf7\u5148\u7ed3\u675f\u5f55\u5236",
        message(send("{\"operation\":\"cancel\",\"id\":\"" + work + "\"}")));
    // The notification action sends the stop action to the running service; a take stopped this
    // way is saved as interrupted.
    service.onStartCommand(new Intent(app, RecordingService.class).setAction("stop"), 0, 2);
    assertTrue(waitFor(() -> "draft".equals(PracticeRecording.state), 5000));
    JSONObject saved = new JSONObject(new String(java.nio.file.Files.readAllBytes(
        new File(app.getNoBackupFilesDir(), "recordings/" + work + "/work.json").toPath()), "UTF-8"));
    assertEquals("draft", saved.getString("state"));
    assertTrue(saved.getBoolean("interrupted"));
    assertTrue(saved.getDouble("duration") > 0.2);
    assertTrue(shadowOf(service).isStoppedBySelf());
    // A next recording can be prepared.
    prepare("");
    assertEquals("ready", PracticeRecording.state);
  }

  /** What the device's media parser reports for the segment and the joined screen.mp4. */
  File mediaFiles(String work) {
    File dir = new File(app.getNoBackupFilesDir(), "recordings/" + work);
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(dir, "screen-segment-0.mp4").getPath()),
        MediaFormat.createVideoFormat("video/avc", 400, 300), new byte[64]);
    // Registers metadata key 9 as "60000" for screen.mp4, plus a 64-byte sample for the first
    // segment. The join later writes these bytes.
    ShadowMediaMetadataRetriever.addMetadata(new File(dir, "screen.mp4").getPath(), 9, "60000");
    return dir;
  }

  /** Prepares and starts a screen recording with consent; returns the work id once recording. */
  String recordScreen() throws Exception {
    String work = prepare("");
    send("{\"operation\":\"start\",\"id\":\"" + work + "\"}");
    consent(Activity.RESULT_OK);
    // Waits in real time because encoder start and countdown run off the main looper.
    assertTrue(waitFor(() -> "recording".equals(PracticeRecording.state), 8000));
    mediaFiles(work);
    return work;
  }

  JSONObject savedWork(String work) throws Exception {
    return new JSONObject(new String(java.nio.file.Files.readAllBytes(
        new File(app.getNoBackupFilesDir(), "recordings/" + work + "/work.json").toPath()), "UTF-8"));
  }

  @Test
  @Config(shadows = {Microphone.class, ScreenProjection.Manager.class, ScreenProjection.Projection.class,
      ScreenProjection.Display.class, VideoEncoder.Codec.class, VideoEncoder.Egl.class,
      VideoEncoder.EglExt.class, VideoEncoder.Texture.class})
  public void screenStopsWhenContentStaysHiddenOrTheSystemStopsTheProjection() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    String work = recordScreen();
    // Hidden and shown again before any waiting does not end the take.
    ScreenProjection.callback.onCapturedContentVisibilityChanged(false);
    ScreenProjection.callback.onCapturedContentVisibilityChanged(true);
    idleFor(1500);
    assertEquals("recording", PracticeRecording.state);
    // Hidden with no return for the waits below ends the take as interrupted.
    ScreenProjection.callback.onCapturedContentVisibilityChanged(false);
    idleFor(1500);
    assertTrue(waitFor(() -> "draft".equals(PracticeRecording.state), 8000));
    assertTrue(savedWork(work).getBoolean("interrupted"));
    work = recordScreen();
    // The system stopping the projection also ends the take with the material saved.
    ScreenProjection.callback.onStop();
    assertTrue(waitFor(() -> "draft".equals(PracticeRecording.state), 8000));
    assertTrue(savedWork(work).getBoolean("interrupted"));
  }

  @Test
  @Config(shadows = {Microphone.class, ScreenProjection.Manager.class, ScreenProjection.Projection.class,
      ScreenProjection.Display.class, VideoEncoder.Codec.class, VideoEncoder.Egl.class,
      VideoEncoder.EglExt.class, VideoEncoder.Texture.class})
  public void refusedVirtualDisplayFallsBackToTheAppWindow() throws Exception {
    // Makes the projection refuse the virtual display, so the app records its own window instead.
    ScreenProjection.refuse = true;
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    String work = recordScreen();
    // The refused projection is stopped, and the page gets the fallback message.
    assertTrue(ScreenProjection.stopped);
    assertTrue(PageScripts.all.toString().contains(
        "\u7cfb\u7edf\u5f55\u5c4f\u6682\u4e0d\u53ef\u7528\uff0c\u5df2\u5207\u6362\u4e3a\u4ec5\u5f55\u5236\u4e50\u97f3\u574a\u753b\u9762"));
    Thread.sleep(500);
    int stop = send("{\"operation\":\"stop\",\"id\":\"" + work + "\"}");
    assertTrue(waitFor(() -> { try { return reply(stop) != null; } catch (Exception e) { return false; } }, 8000));
    JSONArray answer = reply(stop);
    assertEquals(answer.toString(), true, answer.get(1));
    // The fallback is still reported as a screen recording.
    assertEquals("screen", answer.getJSONObject(2).getString("mediaType"));
  }

  @Test
  @Config(shadows = {Microphone.class})
  public void failuresKeepTheMaterial() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    android.media.AudioManager audio = app.getSystemService(android.media.AudioManager.class);
    // Another app holds the audio focus.
    String work = prepare("");
    send("{\"operation\":\"start\",\"id\":\"" + work + "\"}");
    // Set after start but before consent, so the focus request made once the service starts is the
    // one refused.
    shadowOf(audio).setNextFocusRequestResponse(android.media.AudioManager.AUDIOFOCUS_REQUEST_FAILED);
    RecordingService service = consent(Activity.RESULT_CANCELED);
    // The take goes straight to draft and keeps whatever was written.
    assertTrue(waitFor(() -> "draft".equals(PracticeRecording.state), 5000));
    assertTrue(PageScripts.all.toString().contains("\u97f3\u9891\u6b63\u5728\u88ab\u5176\u4ed6\u5e94\u7528\u4f7f\u7528"));
    assertTrue(savedWork(work).getBoolean("interrupted"));
    assertTrue(shadowOf(service).isStoppedBySelf());
    // The microphone permission was revoked before the service started.
    shadowOf(audio).setNextFocusRequestResponse(android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    work = prepare("");
    send("{\"operation\":\"start\",\"id\":\"" + work + "\"}");
    // The permission is revoked after start was accepted but before the service runs.
    shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
    consent(Activity.RESULT_CANCELED);
    assertTrue(waitFor(() -> "draft".equals(PracticeRecording.state), 5000));
    assertTrue(PageScripts.all.toString().contains("\u9ea6\u514b\u98ce\u6743\u9650\u5df2\u88ab\u64a4\u9500"));
    // Focus lost to another app while recording.
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    work = prepare("");
    send("{\"operation\":\"start\",\"id\":\"" + work + "\"}");
    consent(Activity.RESULT_CANCELED);
    idleFor(3000);
    assertEquals("recording", PracticeRecording.state);
    Thread.sleep(300);
    // Focus loss is delivered through the listener of the focus request the recording made.
    shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS);
    assertTrue(waitFor(() -> "draft".equals(PracticeRecording.state), 5000));
    assertTrue(savedWork(work).getBoolean("interrupted"));
    // The take recorded for real before the loss, so its saved duration is above zero.
    assertTrue(savedWork(work).getDouble("duration") > 0.1);
  }

  /** Without a camera the app says the front one is missing; with one, CameraX binds its preview and the bubble shows. */
  @Test
  public void cameraPreviewBindsTheFrontCameraOrAnswersItsAbsence() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    openPage("/practice/p1");
    String work = prepare("");
    String cameraOperation = "{\"operation\":\"camera\",\"id\":\"" + work + "\"}";
    int none = send(cameraOperation);
    assertTrue(waitFor(() -> { try { return reply(none) != null; } catch (Exception e) { return false; } }, 8000));
    // With no camera registered, the operation answers with an error instead of binding.
    assertEquals("\u5f53\u524d\u8bbe\u5907\u6ca1\u6709\u524d\u7f6e\u6444\u50cf\u5934", message(none)); // no front camera
    CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
    shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
    shadowOf(front).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {0});
    shadowOf(front).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, 1);
    // Enough characteristics for CameraX to take the device as a usable front camera.
    shadowOf(front).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
    StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
    for (int format : new int[] {0x21, 0x22, 0x23}) { // BLOB, PRIVATE, YUV_420_888
      sizes.addOutputSize(format, new Size(640, 480)).addOutputSize(format, new Size(320, 240));
    }
    shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
    shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
    ProcessCameraProvider.getInstance(app).get().shutdownAsync().get(); // CameraX lists cameras once
    int camera = send(cameraOperation);
    // Waits for CameraX to bind the preview, which happens off the main looper.
    assertTrue(waitFor(() -> PracticeRecording.camera != null && PracticeRecording.camera.preview != null, 8000));
    assertTrue(PracticeRecording.camera.isFrontCamera);
    // The preview bubble's container is in the page's window.
    assertTrue(PracticeRecording.camera.container.isAttachedToWindow());
    // The host's preview never streams a frame, so the app's own start timeout answers.
    idleFor(8000);
    assertEquals("\u6444\u50cf\u5934\u542f\u52a8\u8d85\u65f6", message(camera)); // camera start timed out
    // A timed-out camera leaves the work ready and releases the camera.
    assertEquals("ready", PracticeRecording.state);
    assertEquals(null, PracticeRecording.camera);
  }

  @Test
  @Config(shadows = {Microphone.class})
  public void accompanimentIsDownloadedConvertedAndPlayed() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    // try-with-resources closes the local server even when an assertion fails.
    try (LocalHttps server = new LocalHttps(app.getCacheDir())) {
      String work = prepare(",\"accompanimentUrl\":\"" + server.url("/song.wav") + "\"");
      assertTrue(PracticeRecording.session.hasAccompaniment);
      byte[] converted = java.nio.file.Files.readAllBytes(
          new File(app.getNoBackupFilesDir(), "recordings/" + work + "/accompaniment.wav").toPath());
      ByteBuffer header = ByteBuffer.wrap(converted).order(ByteOrder.LITTLE_ENDIAN);
      // WAV header offsets: 24 is the sample rate, 22 the channel count and 34 the bits per
      // sample. The download is converted to 48 kHz mono 16-bit.
      assertEquals(48_000, header.getInt(24));
      assertEquals(1, header.getShort(22));
      assertEquals(16, header.getShort(34));
      // One second at that format is 96,000 data bytes plus the 44-byte header, allowed to differ
      // by up to 8 bytes.
      assertEquals(44 + 96_000, converted.length, 8);
      // The accompaniment plays from the start; a player error ends the take with the material kept.
      send("{\"operation\":\"start\",\"id\":\"" + work + "\"}");
      consent(Activity.RESULT_CANCELED);
      idleFor(3000);
      android.media.MediaPlayer player = PracticeRecording.accompanimentPlayer;
      // After the countdown the accompaniment player is running.
      assertTrue(shadowOf(player).isReallyPlaying());
      Thread.sleep(300);
      // Error code 1 on the player ends the take as an interrupted draft.
      shadowOf(player).invokeErrorListener(1, 0);
      assertTrue(waitFor(() -> "draft".equals(PracticeRecording.state), 5000));
      assertTrue(savedWork(work).getBoolean("interrupted"));
      // A missing file and an empty one are refused.
      assertEquals("\u4f34\u594f\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u6216\u5173\u95ed\u4f34\u594f",
          message(send("{\"operation\":\"prepare\",\"options\":{\"duration\":60,\"stage\":" + STAGE
          + ",\"accompanimentUrl\":\"" + server.url("/missing.wav") + "\"}}")));
      assertEquals("\u4f34\u594f\u65f6\u957f\u65e0\u6548",
          message(send("{\"operation\":\"prepare\",\"options\":{\"duration\":60,\"stage\":" + STAGE
          + ",\"accompanimentUrl\":\"" + server.url("/empty.wav") + "\"}}")));
      // A file over 150,000,000 bytes is refused; no failed preparation leaves anything behind.
      assertEquals("\u4f34\u594f\u6587\u4ef6\u8fc7\u5927",
          message(send("{\"operation\":\"prepare\",\"options\":{\"duration\":60,\"stage\":" + STAGE
          + ",\"accompanimentUrl\":\"" + server.url("/huge.wav") + "\"}}")));
      // Only the first work's directory remains; each failed prepare removed its own.
      org.junit.Assert.assertArrayEquals(new String[] {work},
          new File(app.getNoBackupFilesDir(), "recordings").list());
      // Plain http is refused.
      assertEquals("\u4f34\u594f\u5730\u5740\u4e0d\u6b63\u786e", message(send("{\"operation\":\"prepare\",\"options\":"
          + "{\"duration\":60,\"stage\":" + STAGE + ",\"accompanimentUrl\":\"http://127.0.0.1:9/a.wav\"}}")));
      // Cancelling the preparation stops the copy.
      bridge.postMessage("{\"action\":\"practiceRecording\",\"id\":99,\"payload\":{\"operation\":\"prepare\","
          + "\"options\":{\"duration\":60,\"stage\":" + STAGE + ",\"accompanimentUrl\":\"" + server.url("/slow.wav") + "\"}}}");
      // Runs only the main looper, so the slow copy starts on the io thread without a settle
      // waiting for it.
      shadowOf(Looper.getMainLooper()).idle();
      // The server signals once the slow download has begun, so the cancel below lands mid-copy.
      assertTrue(server.slowStarted.await(10, java.util.concurrent.TimeUnit.SECONDS));
      bridge.postMessage("{\"action\":\"practiceRecording\",\"id\":98,\"payload\":{\"operation\":\"cancel\",\"id\":\""
          + PracticeRecording.session.id + "\"}}");
      shadowOf(Looper.getMainLooper()).idle();
      // Releases the blocked download only after the cancel is queued. The copy then sees the
      // cancellation and answers 99 with the cancelled message.
      server.slowRelease.countDown();
      settle();
      assertEquals("\u5f55\u5236\u51c6\u5907\u5df2\u53d6\u6d88", message(99));
      assertEquals("idle", PracticeRecording.state);
    }
  }

  @Test
  @Config(shadows = {Microphone.class, ScreenProjection.Manager.class, ScreenProjection.Projection.class,
      ScreenProjection.Display.class, VideoEncoder.Codec.class, VideoEncoder.Egl.class,
      VideoEncoder.EglExt.class, VideoEncoder.Texture.class})
  public void screenSegmentsRotateAfterFiveSecondsAndAreJoinedAtStop() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    String work = recordScreen();
    File dir = new File(app.getNoBackupFilesDir(), "recordings/" + work);
    // The first segment is closed and listed at the first key frame 5 s after it began.
    assertTrue(waitFor(() -> new File(dir, "segments.json").exists(), 8000));
    // The second segment reports 32 bytes of samples, so the joined file can be sized exactly.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(dir, "screen-segment-1.mp4").getPath()),
        MediaFormat.createVideoFormat("video/avc", 400, 300), new byte[32]);
    int stop = send("{\"operation\":\"stop\",\"id\":\"" + work + "\"}");
    assertTrue(waitFor(() -> { try { return reply(stop) != null; } catch (Exception e) { return false; } }, 8000));
    JSONArray segments = new JSONArray(new String(java.nio.file.Files.readAllBytes(
        new File(dir, "segments.json").toPath()), "UTF-8"));
    assertEquals(segments.toString(), 2, segments.length());
    assertEquals("screen-segment-1.mp4", segments.getJSONObject(1).getString("file"));
    long cut = segments.getJSONObject(1).getLong("startUs");
    // The cut falls at or after 5 s and before 7.5 s, depending on when the next key frame
    // arrived.
    assertTrue(String.valueOf(cut), cut >= 5_000_000L && cut < 7_500_000L);
    // screen.mp4 holds the samples of both segments (64 + 32 bytes as the parser reports them).
    assertEquals(96, new File(dir, "screen.mp4").length());
  }

  @Test
  @Config(shadows = {Microphone.class, Microphone.Port.class})
  public void inputRouteChangeEndsTheTake() throws Exception {
    // Clears route listeners a previous test may have left on the static Microphone shadow.
    Microphone.routeListeners.clear();
    android.media.AudioDeviceInfo builtIn = org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder()
        .setType(android.media.AudioDeviceInfo.TYPE_BUILTIN_MIC).build();
    android.media.AudioDeviceInfo headset = org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder()
        .setType(android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    openPage("/practice/p1");
    String work = prepare("");
    send("{\"operation\":\"start\",\"id\":\"" + work + "\"}");
    consent(Activity.RESULT_CANCELED);
    // During the countdown a change of input only is noted.
    Microphone.route(builtIn);
    Microphone.route(headset);
    idleFor(3000);
    assertEquals("recording", PracticeRecording.state);
    Thread.sleep(300);
    // The same device again, or none, ends nothing; after none, the next device is only noted.
    Microphone.route(headset);
    // Repeating the known device changes nothing. A null route clears the known device, so builtIn
    // afterwards is only noted.
    Microphone.route(null);
    Microphone.route(builtIn);
    settle();
    assertEquals("recording", PracticeRecording.state);
    // One known input replaced by another ends the take with the material kept.
    Microphone.route(headset);
    assertTrue(waitFor(() -> "draft".equals(PracticeRecording.state), 5000));
    assertTrue(savedWork(work).getBoolean("interrupted"));
    assertTrue(savedWork(work).getDouble("duration") > 0.1);
  }
}
