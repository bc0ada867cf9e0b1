/*
 * Checks the editor against worked sample values. Each test stores a short work through the
 * EditorTestBase fixture and opens RecordingEditorActivity on it. It then moves sliders or
 * presets, picks menu items or changes the session, and reads back the preview file, the stored
 * work, the status text or the work directory. A slider change only queues a render, so every
 * check of new samples goes through rerender, which advances the main looper past the debounce and
 * then settles the editor's executor. Tests that call controller.recreate check that state
 * survives the rebuilt activity before discarding.
 */
package com.drarania.harmonicahome.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import app.bridge.WebBridge;
import app.export.RecordingExporter;
import app.host.HostActivity;
import app.imagesaver.WebChromeCallbacks;
import app.recording.RecordingWork;
import app.session.SessionStore;
import com.drarania.harmonicahome.recording.RecordingEditorActivity;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CancellationException;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules and error paths the editor's jobs rest on. */
public class EditorRulesTest extends EditorTestBase {

  /**
   * Delegates to EditorJobsTest so both suites move a slider with the same gesture.
   */
  static void drag(SeekBar bar, int progress) {
    EditorJobsTest.drag(bar, progress);
  }

  /** Runs the debounced render that the last change queued and returns the new preview's samples. */
  static short[] rerender(RecordingEditorActivity a) throws Exception {
    // 400 ms of main-looper time fires the queued render; settle then waits for it on the executor
    // and runs what it posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    settle(a);
    // Skipping 0 bytes reads the whole preview file as 16-bit little-endian samples, so its sample
    // count is its byte count over two.
    return samples(a.previewFile, 0);
  }

  /**
   * Sample i holds from + i, so with from = 1 an output value names the microphone sample it came
   * from: 3001 is sample 3000.
   */
  static short[] ramp(int n, int from) {
    short[] s = new short[n];
    for (int i = 0; i < n; i++) {
      s[i] = (short) (from + i);
    }
    return s;
  }

  @Test
  public void mixAlignsTracksByOriginsAndOffset() throws Exception {
    RecordingWork w = work("audio", true);
    w.microphoneOrigin = 9.9375;
    w.accompanimentOrigin = 9.975;
    short[] acc = new short[9600];
    // The accompaniment is silent for its first 2400 samples and 10000 after, so the step shows
    // where it lands in the mix.
    java.util.Arrays.fill(acc, 2400, 9600, (short) 10000);
    store(w, ramp(9600, 1), acc);
    RecordingEditorActivity a = open(w, false);
    short[] out = samples(a.previewFile, 0);
    // The microphone leads by 62.5 ms (3000 samples), the accompaniment by 25 ms (1200), at 35 %.
    assertEquals(3001, out[0]);
    // Up to output 1199 the accompaniment is still in its silent part (1199 + 1200 = 2399), so
    // only the microphone ramp is heard.
    assertEquals(3001 + 1199, out[1199]);
    // At output 1200 the accompaniment reaches sample 2400, its first loud one: 10000 × 35 % =
    // 3500 on top of the ramp.
    assertEquals(3001 + 1200 + 3500, out[1200]);
    drag(a.sliders.get(3), 280);
    // At progress 280 the first output sample is microphone sample 3960, 960 samples later than
    // before.
    assertEquals(3961, rerender(a)[0]);
    drag(a.sliders.get(3), 400);
    // Moving to 400 shifts the microphone a further 3840 samples, so it starts at output 1800;
    // before that only the 3500 of accompaniment is heard.
    out = rerender(a);
    assertEquals(3500, out[1799]);
    assertEquals(1 + 3500, out[1800]);
    // The output is cut to the work's 0.1 s, 4800 samples at 48 kHz, whatever the shifts.
    assertEquals(4800, out.length);
    drag(a.sliders.get(1), 100);
    // Slider 1 at 100 brings the accompaniment in at full level: 1 + 10000 instead of 1 + 3500.
    assertEquals(1 + 10000, rerender(a)[1800]);
  }

  @Test
  public void presetStrengthAndVolumeShapeTheMicrophone() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 8000), null);
    RecordingEditorActivity a = open(w, false);
    assertEquals(8000, samples(a.previewFile, 0)[0]);
    // Slider 2 is disabled under the initial preset and becomes usable once preset 1 is picked.
    assertFalse(a.sliders.get(2).isEnabled());
    a.presetButtons.get(1).performClick();
    assertTrue(a.sliders.get(2).isEnabled());
    drag(a.sliders.get(2), 100);
    short[] bright = rerender(a);
    // At strength 100 the first sample rises from 8000 to 11294, while the last one stays at 8000.
    assertEquals(11294, bright[0]);
    assertEquals(8000, bright[4799]);
    a.presetButtons.get(2).performClick();
    assertEquals(3974, rerender(a)[0]);
    a.presetButtons.get(3).performClick();
    short[] stage = rerender(a);
    // Preset 3 leaves the first 2113 samples untouched and adds 3200 (0.4 × 8000) from sample 2113
    // on.
    assertEquals(8000, stage[2112]);
    assertEquals(11200, stage[2113]);
    a.presetButtons.get(0).performClick();
    // Slider 0 sets the microphone level: 50 halves 8000 to 4000, and with preset 0 nothing is
    // added at 2113.
    drag(a.sliders.get(0), 50);
    assertEquals(4000, rerender(a)[2113]);
  }

  @Test
  public void mixClipsTo16BitsOverTheWorkDuration() throws Exception {
    RecordingWork w = work("audio", false);
    // 0.05 s is 2400 samples, more than the 1000 stored, so the output is padded with silence
    // after sample 999.
    w.duration = 0.05;
    // 1.5 × 30000 = 45000 overflows 16 bits and is clipped to 32767; the negative half clips to
    // -32767, not -32768.
    w.mix.performance = 1.5f;
    short[] mic = constant(1000, 30000);
    java.util.Arrays.fill(mic, 500, 1000, (short) -30000);
    store(w, mic, null);
    short[] out = samples(open(w, false).previewFile, 0);
    assertEquals(2400, out.length);
    assertEquals(32767, out[0]);
    assertEquals(-32767, out[500]);
    assertEquals(0, out[1000]);
  }

  @Test
  public void cancelledOrFailedRenderLeavesNoOutput() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 8000), null);
    File target = store.resolveWorkFile(w, "preview-x.m4a");
    // Counts the cancellation checks; the lambda reports cancelled from the fifth call on, since
    // ++asked[0] > 4 first holds when asked[0] reaches 5.
    int[] asked = {0};
    try {
      // Two checks while mixing, then cancelled while encoding, once the muxer has made target.
      RecordingExporter.export(store, w, target, () -> ++asked[0] > 4);
      fail();
    } catch (CancellationException expected) {
      assertEquals(5, asked[0]);
    }
    // Only the stored material remains: the target file the cancelled export had begun is gone.
    assertArrayEquals(new String[] {"microphone.wav", "work.json"}, names(w));
    // A video work whose screen recording is missing: the render fails, the material stays.
    w.mediaType = "camera";
    store.writeWork(w);
    RecordingEditorActivity a = open(w, false);
    assertEquals("\u8bd5\u542c\u51c6\u5907\u5931\u8d25\uff1a\u5f55\u5c4f\u6587\u4ef6\u6ca1\u6709\u753b\u9762\u3002\u539f\u59cb\u7d20\u6750\u5df2\u4fdd\u7559\u3002",
        a.statusText.getText().toString());
    // Without a preview the save button stays off, and the work directory still holds only its
    // material.
    assertFalse(a.save.isEnabled());
    assertArrayEquals(new String[] {"microphone.wav", "work.json"}, names(w));
  }

  /**
   * Sorted so the comparison does not depend on the order File.list returns.
   */
  String[] names(RecordingWork w) {
    String[] names = store.getWorkDir(w.id).list();
    java.util.Arrays.sort(names);
    return names;
  }

  @Test
  public void exportNeedsFreeSpace() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 8000), null);
    RecordingEditorActivity a = open(w, false);
    // 1000 free blocks is too little for the export, so saving must stop before anything is
    // written.
    space(1000);
    a.save.performClick();
    settle(a);
    assertEquals("\u53ef\u7528\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u7a7a\u95f4\u540e\u91cd\u8bd5", a.statusText.getText().toString());
    assertFalse(a.isExporting);
    // No content-resolver operation was recorded, so the export never reached the content
    // resolver.
    assertTrue(shadowOf(a.getContentResolver()).getStatements().isEmpty());
  }

  @Test
  public void renameRefusesBlankAndKeeps100Characters() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 8000), null);
    RecordingEditorActivity a = open(w, false);
    menu(a, 0);
    // A title made only of spaces is refused, so both the stored work and the title view keep
    // Morning.
    find(dialog().getWindow().getDecorView(), EditText.class, null).setText("   ");
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("Morning", stored(w).title);
    assertEquals("Morning", a.titleView.getText().toString());
    menu(a, 0);
    // The title is trimmed before it is cut: the leading space goes, and the 120 characters become
    // 100, not 99.
    find(dialog().getWindow().getDecorView(), EditText.class, null).setText(" " + "x".repeat(120));
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("x".repeat(100), stored(w).title);
  }

  @Test
  public void refusesABadIdAForeignWorkOrNoUser() throws Exception {
    RecordingWork mine = work("audio", false);
    store(mine, constant(4800, 8000), null);
    RecordingWork foreign = work("u2", "audio", false);
    store.writeWork(foreign);
    // Each id must make the activity finish during create: a malformed id, a work owned by u2
    // while u1 is signed in, and the user's own work with no session.
    String[] ids = {"not-a-uuid", foreign.id, mine.id};
    for (String id : ids) {
      if (id.equals(mine.id)) {
        // The session is cleared only for the last id, so the first two cases fail on the id and
        // the owner alone.
        SessionStore.session = null;
      }
      Intent intent = new Intent(ctx, RecordingEditorActivity.class).putExtra("id", id);
      assertTrue(id, Robolectric.buildActivity(RecordingEditorActivity.class, intent).create().get().isFinishing());
    }
    SessionStore.session = "{\"userId\":\"u1\"}";
    RecordingEditorActivity a = open(mine, false);
    // A user switch while the editor is open is caught when the activity resumes.
    SessionStore.session = "{\"userId\":\"u2\"}";
    controller.pause().resume();
    assertTrue(a.isFinishing());
  }

  @Test
  public void discardOfANewRecordingDeletesItEvenAfterRecreation() throws Exception {
    WebView page = page();
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 8000), null);
    open(w, true);
    // recreate rebuilds the activity, and the newRecording flag must survive it for discard to
    // delete the work.
    controller.recreate();
    RecordingEditorActivity a = controller.get();
    settle(a);
    a.getOnBackPressedDispatcher().onBackPressed();
    // The negative button of the back dialog is the discard choice.
    press(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(store.getWorkDir(w.id).exists());
    assertTrue(a.isFinishing());
    // The deletion reaches pages as a recordingWorksChanged event in the page's last evaluated
    // script.
    assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"recordingWorksChanged\""));
  }

  @Test
  public void discardOfAnExistingWorkRestoresTheBaselineAfterRecreation() throws Exception {
    RecordingWork w = work("audio", false);
    w.mix.effect = "warm";
    store(w, constant(4800, 8000), null);
    RecordingEditorActivity a = open(w, false);
    drag(a.sliders.get(0), 50);
    // Slider changes are written to the stored work at once, so discard has to restore an earlier
    // baseline.
    assertEquals(0.5f, stored(w).mix.performance, 0f);
    controller.recreate();
    a = controller.get();
    settle(a);
    // The recreated editor shows the edited value, not the baseline.
    assertEquals(50, a.sliders.get(0).getProgress());
    a.getOnBackPressedDispatcher().onBackPressed();
    press(DialogInterface.BUTTON_NEGATIVE);
    // Discarding brings back performance 1 and effect warm but keeps the work directory.
    assertEquals(1f, stored(w).mix.performance, 0f);
    assertEquals("warm", stored(w).mix.effect);
    assertTrue(a.isFinishing());
    assertTrue(store.getWorkDir(w.id).exists());
  }

  @Test
  public void savingTheDraftNeedsTheSameUser() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 8000), null);
    RecordingEditorActivity a = open(w, true);
    // Saving the draft is refused while another user is signed in, and the editor stays open with
    // the status message.
    SessionStore.session = "{\"userId\":\"u2\"}";
    a.getOnBackPressedDispatcher().onBackPressed();
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("\u8349\u7a3f\u4fdd\u5b58\u5931\u8d25\uff1a\u767b\u5f55\u72b6\u6001\u5df2\u53d8\u66f4\uff0c\u8bf7\u91cd\u65b0\u6253\u5f00\u4f5c\u54c1",
        a.statusText.getText().toString());
    assertFalse(a.isFinishing());
    // Back under u1 the same save goes through, the editor closes and the work is kept.
    SessionStore.session = "{\"userId\":\"u1\"}";
    a.getOnBackPressedDispatcher().onBackPressed();
    press(DialogInterface.BUTTON_POSITIVE);
    assertTrue(a.isFinishing());
    assertTrue(store.getWorkDir(w.id).exists());
  }

  /** The bridge's "editor" operation starts the editor on the work, which then opens it. */
  @Test
  public void bridgeEditorOperationStartsTheEditor() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 8000), null);
    HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    WebView view = new WebView(ctx);
    // The proxy answers only getWebViewClient, with the host activity, and returns null for every
    // other callback; the editor start is then looked up on that host.
    WebBridge bridge = new WebBridge(view, (WebChromeCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {WebChromeCallbacks.class}, (p, m, args) -> m.getName().equals("getWebViewClient") ? host : null));
    bridge.postMessage("{\"action\":\"practiceRecording\",\"id\":4,\"payload\":{\"operation\":\"editor\",\"id\":\"" + w.id + "\"}}");
    idle();
    // The reply to message id 4 reports success with opened true.
    assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("(null, [4,true,{\"opened\":true}])"));
    Intent intent = shadowOf(host).getNextStartedActivity();
    // The editor is built from the intent the host started, which carries the work id and
    // newRecording false.
    controller = Robolectric.buildActivity(RecordingEditorActivity.class, intent).setup();
    assertEquals("Morning", controller.get().titleView.getText().toString());
    assertFalse(controller.get().newRecording);
  }
}
