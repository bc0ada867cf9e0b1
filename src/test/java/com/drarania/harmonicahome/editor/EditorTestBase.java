/*
 * Shared fixture for the editor tests. Before each test it clears static state, signs in u1,
 * registers a pass-through AAC encoder and a roomy disk, and makes a FileStore. Helpers then write
 * works with their WAV material, open the editor on them, wait for its jobs, and drive dialogs and
 * menus. Tests call store before open, and settle after anything that queues background work,
 * because the checks read files the executor writes.
 */
package com.drarania.harmonicahome.editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.bridge.WebBridge;
import app.imagesaver.WebChromeCallbacks;
import java.lang.reflect.Proxy;
import org.robolectric.shadows.ShadowDialog;
import app.bridge.HomeEventBus;
import app.media.FileStore;
import app.recording.PracticeRecording;
import app.recording.RecordingMix;
import app.recording.RecordingWork;
import app.recording.WavWriter;
import app.session.SessionStore;
import com.drarania.harmonicahome.recording.RecordingEditorActivity;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** Fixture of the editor tests: a signed-in user "u1", a work directory and the editor started on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
  Context ctx;
  FileStore store;
  /**
   * Holds the activity from the last open, so tests can recreate, pause or resume it.
   */
  ActivityController<RecordingEditorActivity> controller;

  @Before
  public void signInAndRegisterCodec() {
    ctx = RuntimeEnvironment.getApplication();
    // The @After reset also runs first here, so static state left by an earlier test does not leak
    // in.
    resetStatics();
    SessionStore.session = "{\"userId\":\"u1\"}";
    // Robolectric's passthrough codec: the "AAC" samples are the PCM bytes, which the muxer writes raw.
    ShadowMediaCodec.addEncoder("audio/mp4a-latm",
        new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    // 100000 free blocks is enough for every render and export unless a test lowers it with space.
    space(100000);
    store = new FileStore(ctx, 24);
  }

  @After
  public void resetStatics() {
    SessionStore.session = null;
    SessionStore.prefs = null;
    HomeEventBus.handlers.clear();
    PracticeRecording.store = null;
    PracticeRecording.session = null;
    PracticeRecording.state = "idle";
  }

  void space(int blocks) {
    // Total, free and available blocks are all set to the same count for the recordings directory
    // under the no-backup files directory.
    ShadowStatFs.registerStats(new File(ctx.getNoBackupFilesDir(), "recordings"), blocks, blocks, blocks);
  }

  /** A draft of 0.1 s (4800 samples) whose origins all agree. */
  static RecordingWork work(String mediaType, boolean accompaniment) {
    return work("u1", mediaType, accompaniment);
  }

  static RecordingWork work(String owner, String mediaType, boolean accompaniment) {
    // The four 10.0 origins start all tracks aligned until a test moves one, and 0.1 is the 0.1 s
    // duration.
    return new RecordingWork(UUID.randomUUID().toString(), owner, "Morning", "s1", 1L, 0.1, false, false,
        accompaniment, false, "draft", 10.0, 10.0, 10.0, 10.0, new RecordingMix(), mediaType);
  }

  /** Stores the work with its microphone (and accompaniment) samples; video works get a screen.mp4. */
  void store(RecordingWork w, short[] mic, short[] acc) throws Exception {
    store.writeWork(w);
    wav(store.resolveWorkFile(w, "microphone.wav"), mic);
    if (acc != null) {
      wav(store.resolveWorkFile(w, "accompaniment.wav"), acc);
    }
    // Any non-audio media type counts as video and gets a screen file, whose track the shadow
    // extractor reports as 320×240 AVC.
    if (!"audio".equals(w.mediaType)) {
      File screen = store.resolveWorkFile(w, "screen.mp4");
      Files.write(screen.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
      ShadowMediaExtractor.addTrack(DataSource.toDataSource(screen.getPath()),
          MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
    }
  }

  static void wav(File f, short[] samples) throws Exception {
    WavWriter writer = new WavWriter(f);
    writer.writeSamples(samples, samples.length);
    writer.close();
  }

  static short[] constant(int n, int value) {
    short[] s = new short[n];
    java.util.Arrays.fill(s, (short) value);
    return s;
  }

  RecordingEditorActivity open(RecordingWork w, boolean newRecording) throws Exception {
    Intent intent = new Intent(ctx, RecordingEditorActivity.class).putExtra("id", w.id)
        .putExtra("newRecording", newRecording);
    controller = Robolectric.buildActivity(RecordingEditorActivity.class, intent).setup();
    // setup runs create, start and resume; settle then waits for the first render, so previewFile
    // is ready when this returns.
    settle(controller.get());
    return controller.get();
  }

  /** Waits for the editor's background jobs, then runs what they posted to the main thread. */
  static void settle(RecordingEditorActivity a) throws Exception {
    // The empty task queues behind the jobs already submitted, so on a one-thread executor they
    // are done once it has run. The 20 s bound turns a hang into a failure, and idling then runs
    // what the jobs posted.
    a.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static short[] samples(File f, int skip) throws Exception {
    byte[] b = Files.readAllBytes(f.toPath());
    // skip counts bytes; an odd trailing byte is dropped by the division.
    short[] s = new short[(b.length - skip) / 2];
    ByteBuffer.wrap(b, skip, b.length - skip).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
    return s;
  }

  RecordingWork stored(RecordingWork w) {
    // Reads the work back from disk, so checks see what was saved rather than the in-memory
    // object.
    return store.readWork(w.id);
  }

  /** A page with a live bridge: what the editor tells the pages ends up in its evaluated script. */
  WebView page() {
    WebView view = new WebView(ctx);
    // Kept in a field so the bridge stays referenced for the whole test.
    bridge = new WebBridge(view, (WebChromeCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {WebChromeCallbacks.class}, (p, m, args) -> null));
    return view;
  }

  WebBridge bridge;

  File[] previews(RecordingWork w) {
    // Returns null rather than an empty array when the work directory does not exist.
    return store.getWorkDir(w.id).listFiles((dir, name) -> name.startsWith("preview-"));
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  static void press(int which) {
    dialog().getButton(which).performClick();
    idle();
  }

  /** Picks an item of the editor's "更多" menu. */
  static void menu(RecordingEditorActivity a, int item) {
    // The menu button is found by its label.
    find(a.getWindow().getDecorView(), Button.class, "\u66f4\u591a").performClick();
    idle();
    shadowOf(dialog().getListView()).performItemClick(item);
    idle();
  }

  static <T extends View> T find(View root, Class<T> type, String text) {
    // Searches depth-first and returns the first match in pre-order. A null text matches any view
    // of the type; otherwise the view must be a TextView with exactly that text.
    if (type.isInstance(root) && (text == null || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
      return type.cast(root);
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
