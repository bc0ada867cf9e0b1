// Stand-in for the hardware H.264 encoder, its input surface and EGL presentation times: each swapped frame comes out encoded.
package com.drarania.harmonicahome.recording;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * Robolectric shadows that let a GL render loop feeding an encoder's input surface yield encoded
 * buffers without hardware. createInputSurface records the codec in current,
 * eglPresentationTimeANDROID stores the frame time, and each eglSwapBuffers then queues a 64-byte
 * input buffer on that codec at the stored time in microseconds. The presentation time must be set
 * before the swap, or the previous time (zero at first) is reused.
 */
public class VideoEncoder {
  /** The encoder whose input surface EGL draws into (one at a time here). */
  static volatile MediaCodec current;
  static volatile long presentationNs;

  /**
   * Waits up to one second for an input buffer; an end-of-stream buffer carries no bytes, every
   * other carries 64 zero bytes.
   */
  static void queue(MediaCodec codec, long ptsUs, int flags) {
    int index = codec.dequeueInputBuffer(1_000_000);
    ByteBuffer buffer = codec.getInputBuffer(index);
    byte[] data = new byte[(flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ? 0 : 64];
    buffer.put(data);
    codec.queueInputBuffer(index, 0, data.length, ptsUs, flags);
  }

  @Implements(MediaCodec.class)
  public static class Codec extends ShadowMediaCodec {
    @RealObject MediaCodec real;
    /**
     * Starts true so the first swapped frame is a key frame.
     */
    private boolean syncRequested = true;
    private int frames;

    @Implementation
    protected Surface createInputSurface() {
      // A later createInputSurface replaces the earlier codec, so only the newest encoder receives
      // frames.
      current = real;
      return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    protected void signalEndOfInputStream() {
      // Uses the last frame's time, converted from nanoseconds: 2,000,000,000 ns gives 2,000,000
      // µs.
      queue(real, presentationNs / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    @Implementation
    protected void setParameters(String[] keys, Object[] values) {
      // Only the presence of the request-sync key matters, not its value, and |= keeps a request
      // still pending.
      syncRequested |= Arrays.asList(keys).contains("request-sync");
    }

    void encodeFrame() {
      // Frames 0, 30, 60 are key frames; a sync request after frame 5 makes frame 6 a key frame
      // too, and frame 30 remains one.
      int flags = syncRequested || frames % 30 == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
      syncRequested = false;
      frames++;
      queue(real, presentationNs / 1000, flags);
    }
  }

  @Implements(EGL14.class)
  public static class Egl extends ShadowEGL14 {
    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
      // Reads the volatile once so the null check and the use see the same codec; a swap with no
      // input surface created just returns true.
      MediaCodec codec = current;
      if (codec != null) {
        ((Codec) Shadow.extract(codec)).encodeFrame();
      }
      return true;
    }
  }

  @Implements(EGLExt.class)
  public static class EglExt {
    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long ns) {
      presentationNs = ns;
      return true;
    }
  }

  @Implements(SurfaceTexture.class)
  public static class Texture extends ShadowSurfaceTexture {
    private long latched;

    @Implementation
    protected void nativeUpdateTexImage() {
      // Stamps the latch time so nativeGetTimestamp returns the latest update's System.nanoTime,
      // or 0 before any update.
      latched = System.nanoTime();
    }

    @Implementation
    protected long nativeGetTimestamp() {
      return latched;
    }
  }
}
