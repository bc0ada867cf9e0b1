/*
 * Drives the recording editor through Robolectric one user job at a time, using the base class's
 * helpers to build a work, store its tracks, open the editor and read back the saved work. Each
 * test calls settle before reading the results of rendering or export, and advances the main
 * looper with idleFor where the editor waits on a delay. The order of those calls decides what has
 * happened by each assertion. The export tests register their own output streams on the shadow
 * content resolver so the written bytes can be inspected or held back.
 */
package com.drarania.harmonicahome.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import app.recording.RecordingWork;
import com.drarania.harmonicahome.recording.RecordingEditorActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowVideoView;

/** One test a job of the editor (issue 7), each from the editor as the app starts it. */
public class EditorJobsTest extends EditorTestBase {

  /**
   * setProgress alone reports the change to the listener as not from the user; calling the
   * registered listener again with fromUser true makes the step look like a drag.
   */
  static void drag(SeekBar bar, int progress) {
    bar.setProgress(progress);
    shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
  }

  /** Job 1: header, preview area, tabs, presets and sliders of a work with accompaniment. */
  @Test
  public void opensTheWork() throws Exception {
    // A duration of 5.0 seconds shows as 0:05 in the header line, and the interrupted flag brings
    // up the notice checked below.
    RecordingWork w = work("screen", true);
    w.duration = 5.0;
    w.interrupted = true;
    store(w, constant(4800, 1000), constant(4800, 0));
    RecordingEditorActivity a = open(w, true);
    View root = a.getWindow().getDecorView();
    assertEquals("Morning", a.titleView.getText().toString());
    assertNotNull(find(root, View.class, "0:05  \u00b7  \u914d\u4f34\u594f  \u00b7  \u672c\u673a\u8349\u7a3f"));
    assertNotNull(find(root, View.class, "\u5f55\u5236\u66fe\u4e2d\u65ad\uff0c\u5df2\u4fdd\u7559\u53ef\u6062\u590d\u7684\u5185\u5bb9\u3002"));
    assertEquals(3, a.tabButtons.size());
    assertEquals(4, a.presetButtons.size());
    int[] progress = new int[4];
    for (int i = 0; i < 4; i++) {
      progress[i] = a.sliders.get(i).getProgress();
      assertNotNull(a.sliders.get(i).getParent());
    }
    // The sliders start at 100, 35, 30 and 300; Job 2 maps 50 on the first to 0.5, and Job 5 shows
    // 300 on the last stands for an offset of 0 ms.
    assertArrayEquals(new int[] {100, 35, 30, 300}, progress);
    assertEquals(View.VISIBLE, a.panels.get(0).getVisibility());
    assertTrue(a.presetButtons.get(0).isSelected());
    // Opening renders a preview at once: the video view already points at an .mp4 and save is
    // enabled.
    assertTrue(shadowOf(a.videoView).getVideoURIString().endsWith(".mp4"));
    assertEquals("\u8349\u7a3f\u5df2\u4fdd\u5b58 \u00b7 \u64ad\u653e\u9884\u89c8\uff0c\u542c\u542c\u8c03\u97f3\u6548\u679c",
        a.statusText.getText().toString());
    assertTrue(a.save.isEnabled());
  }

  /** Job 2: a tab shows its panel; a slider drag is saved and renders 400 ms after the last change. */
  @Test
  public void tabsAndMixControls() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 1000), null);
    RecordingEditorActivity a = open(w, false);
    // Tab 2 shows only the third panel and hides the other two.
    a.tabButtons.get(2).performClick();
    assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE),
        Arrays.asList(a.panels.get(0).getVisibility(), a.panels.get(1).getVisibility(), a.panels.get(2).getVisibility()));
    // The first preview is kept to prove the three changes below lead to a single later render
    // instead of one each.
    File first = a.previewFile;
    drag(a.sliders.get(0), 50);
    drag(a.sliders.get(3), 255);
    a.presetButtons.get(1).performClick();
    // Each change is saved at once: progress 50 is stored as 0.5, progress 255 as -40 ms and the
    // second preset as the bright effect, while save stays disabled until the render is done.
    RecordingWork saved = stored(w);
    assertEquals(0.5f, saved.mix.performance, 0f);
    assertEquals(-40.0, saved.mix.offsetMs, 0);
    assertEquals("bright", saved.mix.effect);
    assertFalse(a.save.isEnabled());
    assertEquals("\u6b63\u5728\u51c6\u5907\u8bd5\u542c\u6548\u679c\u2026", a.statusText.getText().toString());
    // At 399 ms the old preview is still current; one more millisecond reaches 400 ms after the
    // last change, the preset click, and the render replaces the old file, deletes it and leaves
    // one preview.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
    settle(a);
    assertEquals(first, a.previewFile);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    settle(a);
    assertFalse(first.exists());
    assertTrue(a.previewFile.exists());
    assertTrue(a.save.isEnabled());
    assertEquals(1, previews(w).length);
  }

  /** Job 3: microphone plus accompaniment at its volume, then the screen's video track, in the .mp4. */
  @Test
  public void mixesTheTracksWithTheScreenVideo() throws Exception {
    RecordingWork w = work("screen", true);
    store(w, constant(4800, 1000), constant(4800, 2000));
    RecordingEditorActivity a = open(w, false);
    assertTrue(a.previewFile.getName().endsWith(".mp4"));
    byte[] out = Files.readAllBytes(a.previewFile.toPath());
    short[] audio = samples(a.previewFile, 0);
    // The file holds 4800 two-byte audio samples, 9600 bytes, followed by the screen's 8-byte
    // video track, so its length is 9608 and the video bytes start at offset 9600.
    assertEquals(4800 * 2 + 8, out.length);
    // Mixing 1000 with 2000 gives 1700, which fits the microphone at 1.0 plus the accompaniment at
    // 0.35, the default levels of the first two sliders.
    assertEquals(1700, audio[0]);
    assertEquals(1700, audio[4799]);
    assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, Arrays.copyOfRange(out, 9600, 9608));
  }

  /** Job 4: the player drives play/pause, seek, time and overlay; a playback error shows its status. */
  @Test
  public void previewPlayback() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 1000), null);
    RecordingEditorActivity a = open(w, false);
    ShadowVideoView video = shadowOf(a.videoView);
    // The shadow video view plays no real media, so the test sets a 5000 ms duration and fires
    // onPrepared itself; the seek bar's maximum follows that duration.
    video.setDuration(5000);
    video.getOnPreparedListener().onPrepared(null);
    assertEquals(5000, a.previewSeek.getMax());
    // Each 250 ms idle runs the main-looper work the editor has scheduled before the overlay and
    // button state are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    assertEquals(View.VISIBLE, a.playOverlay.getVisibility());
    assertTrue(a.playOverlay.isEnabled());
    a.playOverlay.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    assertTrue(a.videoView.isPlaying());
    assertEquals("\u6682\u505c", a.playPreview.getText().toString());
    assertEquals(View.GONE, a.playOverlay.getVisibility());
    // The second click pauses; the seek is then driven through the listener's start and stop
    // tracking around setProgress(2000), so the time reads 0:02 of 0:05.
    a.playPreview.performClick();
    shadowOf(a.previewSeek).getOnSeekBarChangeListener().onStartTrackingTouch(a.previewSeek);
    a.previewSeek.setProgress(2000);
    shadowOf(a.previewSeek).getOnSeekBarChangeListener().onStopTrackingTouch(a.previewSeek);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    assertFalse(a.videoView.isPlaying());
    assertEquals("0:02 / 0:05", a.previewTime.getText().toString());
    assertEquals("\u64ad\u653e", a.playPreview.getText().toString());
    assertEquals(View.VISIBLE, a.playOverlay.getVisibility());
    // Within 100 ms of the end, play starts again from the beginning.
    a.videoView.seekTo(4900);
    a.playPreview.performClick();
    assertEquals(0, a.videoView.getCurrentPosition());
    // A playback error disables play and changes the status, but the preview file is kept.
    video.getOnErrorListener().onError(null, 1, 0);
    assertEquals("\u89c6\u9891\u9884\u89c8\u5931\u8d25\uff0c\u539f\u59cb\u7d20\u6750\u5df2\u4fdd\u7559\u3002", a.statusText.getText().toString());
    assertFalse(a.playPreview.isEnabled());
    assertTrue(a.previewFile.exists());
  }

  /** Job 5: rename, reset and delete from the options menu, each told to the pages. */
  @Test
  public void renameResetAndDeleteFromTheMenu() throws Exception {
    WebView page = page();
    RecordingWork w = work("audio", false);
    w.mix.effect = "stage";
    w.mix.offsetMs = 120;
    store(w, constant(4800, 1000), null);
    RecordingEditorActivity a = open(w, false);
    menu(a, 0);
    // The entered name has surrounding spaces, which are trimmed before it is stored and shown.
    find(dialog().getWindow().getDecorView(), EditText.class, null).setText("  Evening  ");
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("Evening", stored(w).title);
    assertEquals("Evening", a.titleView.getText().toString());
    // The page learns of the change through evaluated JavaScript naming the recordingWorksChanged
    // event.
    assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"recordingWorksChanged\""));
    // Menu item 1 resets the mix: the effect back to original, the offset to 0 ms and the offset
    // slider to 300.
    menu(a, 1);
    assertEquals("original", stored(w).mix.effect);
    assertEquals(0.0, stored(w).mix.offsetMs, 0);
    assertEquals(300, a.sliders.get(3).getProgress());
    // Menu item 2 needs the dialog's confirmation; after it the work's folder is gone and the
    // activity finishes.
    menu(a, 2);
    press(DialogInterface.BUTTON_POSITIVE);
    assertFalse(store.getWorkDir(w.id).exists());
    assertTrue(a.isFinishing());
  }

  /**
   * JUnit creates a new test instance for each test method, so every test starts with an empty
   * stream.
   */
  ByteArrayOutputStream exported = new ByteArrayOutputStream();

  /**
   * Registers out on the row URI ending in 1 under the audio or video collection that fits the
   * work, then starts the export with the save button; the returned row is the one the export is
   * expected to insert.
   */
  Uri exportTo(RecordingEditorActivity a, OutputStream out) {
    ShadowContentResolver resolver = shadowOf(a.getContentResolver());
    Uri row = Uri.withAppendedPath(a.isAudio() ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
    resolver.registerOutputStream(row, out);
    a.save.performClick();
    return row;
  }

  /** Job 6: the preview goes to a pending MediaStore row, published, the work marked exported. */
  @Test
  public void exportsToMediaStore() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 1000), null);
    RecordingEditorActivity a = open(w, true);
    WebView page = page();
    exportTo(a, exported);
    settle(a);
    // The row is inserted with is_pending 1, an audio/mp4 type and an .m4a display name, and a
    // later update sets is_pending to 0, which is when MediaStore shows it to other apps.
    ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
    assertEquals("Music/\u53e3\u7434\u4e4b\u5bb6", row.getAsString("relative_path"));
    assertEquals("audio/mp4", row.getAsString("mime_type"));
    assertEquals(1, (int) row.getAsInteger("is_pending"));
    assertTrue(row.getAsString("_display_name").matches("\u53e3\u7434\u4e4b\u5bb6-\\d+\\.m4a"));
    assertEquals(0, (int) shadowOf(a.getContentResolver()).getUpdateStatements().get(0).getContentValues()
        .getAsInteger("is_pending"));
    // The bytes written to the row are exactly the preview file, and afterwards the work is saved
    // as exported and no longer marked as a new recording.
    assertArrayEquals(Files.readAllBytes(a.previewFile.toPath()), exported.toByteArray());
    assertTrue(stored(w).exported);
    assertFalse(a.newRecording);
    assertEquals("\u97f3\u9891\u5df2\u4fdd\u5b58\u5230\u97f3\u4e50\u76ee\u5f55", a.statusText.getText().toString());
    assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"recordingWorksChanged\""));
    // The done dialog stays open; its negative button closes the editor.
    assertTrue(dialog().isShowing());
    press(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(a.isFinishing());
  }

  /** Job 7: sharing from the done dialog copies the file to the cache and offers it in a chooser. */
  @Test
  public void sharesTheExportedFile() throws Exception {
    RecordingWork w = work("screen", false);
    store(w, constant(4800, 1000), null);
    RecordingEditorActivity a = open(w, false);
    exportTo(a, exported);
    settle(a);
    // The positive button of the done dialog shares instead, and the second settle waits for the
    // copy into the cache.
    press(DialogInterface.BUTTON_POSITIVE);
    settle(a);
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the send intent; a screen work goes out as video/mp4 through a content URI
    // with the recordings.files authority.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("video/mp4", send.getType());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.drarania.harmonicahome.recordings.files", uri.getAuthority());
    // Exactly one shared copy exists, an .mp4 with the same bytes as the preview.
    File[] shared = new File(a.getCacheDir(), "recording-shares").listFiles();
    assertEquals(1, shared.length);
    assertTrue(shared[0].getName().endsWith(".mp4"));
    assertArrayEquals(Files.readAllBytes(a.previewFile.toPath()), Files.readAllBytes(shared[0].toPath()));
  }

  /** Job 8: pause cancels a running export (the row goes); destroy stops playback and removes the preview. */
  @Test
  public void leavingCancelsAndCleansUp() throws Exception {
    RecordingWork w = work("audio", false);
    store(w, constant(4800, 1000), null);
    RecordingEditorActivity a = open(w, false);
    // writing tells the test the export has reached its first block write, and release holds that
    // write until the activity has been paused, so the pause lands mid-export.
    CountDownLatch writing = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    Uri row = exportTo(a, new OutputStream() {
      @Override
      public void write(int b) {
      }

      // Single-byte writes are dropped; block writes wait here, at most 10 seconds, so a stuck
      // export cannot hang the test.
      @Override
      public void write(byte[] b, int off, int len) {
        writing.countDown();
        try {
          release.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          // write cannot throw the checked InterruptedException, so it is wrapped in an unchecked
          // one.
          throw new IllegalStateException(e);
        }
      }
    });
    assertTrue(writing.await(10, TimeUnit.SECONDS));
    // Pausing while the write is held shows the cancelling status; the export only ends after
    // release lets the write return.
    controller.pause();
    assertEquals("\u6b63\u5728\u53d6\u6d88\uff0c\u8349\u7a3f\u5c06\u4fdd\u7559\u2026", a.statusText.getText().toString());
    release.countDown();
    settle(a);
    // A cancelled export deletes its pending row and never issues the publishing update, and the
    // work stays unexported.
    assertEquals(Arrays.asList(row), shadowOf(a.getContentResolver()).getDeletedUris());
    assertTrue(shadowOf(a.getContentResolver()).getUpdateStatements().isEmpty());
    assertEquals("\u5bfc\u51fa\u5df2\u53d6\u6d88 \u00b7 \u8349\u7a3f\u5df2\u4fdd\u7559", a.statusText.getText().toString());
    assertFalse(stored(w).exported);
    File preview = a.previewFile;
    // Stopping and destroying the activity stops playback, deletes the preview file and shuts down
    // the editor's executor.
    controller.stop().destroy();
    assertEquals(ShadowVideoView.STOP, shadowOf(a.videoView).getCurrentVideoState());
    assertFalse(preview.exists());
    assertTrue(a.executor.isShutdown());
  }
}
