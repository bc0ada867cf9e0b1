// Stand-in for the system screen capture: a MediaProjection whose virtual display mirrors frames into its surface, or is refused.
package com.drarania.harmonicahome.recording;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric shadows for MediaProjectionManager, MediaProjection and VirtualDisplay that share
 * the static flags below, so a test can refuse the display, watch mirroring start and end, and see
 * whether stop() was called. A projection is handed out only for an OK result with data. Creating
 * a display starts a thread that paints a solid colour into the caller's surface until stop() or
 * release() clears mirroring or the surface fails.
 */
public class ScreenProjection {
  /**
   * When true, createVirtualDisplay returns null and starts no mirror thread.
   */
  static volatile boolean refuse;
  /**
   * Volatile so a clear made by stop() or release() on the test thread is seen by the mirror loop
   * at its next check.
   */
  static volatile boolean mirroring;
  static volatile boolean stopped;
  /**
   * Holds the last registered callback; none of these shadows invokes it.
   */
  static MediaProjection.Callback callback;

  /**
   * The statics outlive every shadow instance, so without this a refusal or stopped flag from one
   * test leaks into the next.
   */
  static void reset() {
    refuse = false;
    mirroring = false;
    stopped = false;
    callback = null;
  }

  @Implements(MediaProjectionManager.class)
  public static class Manager {
    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent data) {
      // Any other result code, or a null intent, gives null.
      return resultCode == Activity.RESULT_OK && data != null ? Shadow.newInstanceOf(MediaProjection.class) : null;
    }
  }

  @Implements(MediaProjection.class)
  public static class Projection {
    @Implementation
    protected void registerCallback(MediaProjection.Callback cb, Handler handler) {
      callback = cb;
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
        Surface surface, VirtualDisplay.Callback cb, Handler handler) {
      if (refuse) {
        return null;
      }
      mirroring = true;
      // The loop draws one frame and then sleeps 33 ms, so it produces at most about 30 frames per
      // second.
      Thread display = new Thread(() -> {
        try {
          while (mirroring) {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(0xff336699);
            surface.unlockCanvasAndPost(canvas);
            Thread.sleep(33);
          }
        } catch (Throwable released) {
          // the surface went away: nothing more to mirror
        }
      }, "display-mirror");
      display.start();
      // The VirtualDisplay returned here is a fresh shadow instance, and its release() reaches
      // Display.release below.
      return Shadow.newInstanceOf(VirtualDisplay.class);
    }

    @Implementation
    protected void stop() {
      stopped = true;
      mirroring = false;
    }
  }

  @Implements(VirtualDisplay.class)
  public static class Display {
    @Implementation
    protected void release() {
      // Ends mirroring but leaves stopped false, so a test can tell a released display from a
      // stopped projection.
      mirroring = false;
    }

    @Implementation
    protected void resize(int width, int height, int dpi) {
    }
  }
}
