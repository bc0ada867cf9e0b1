/*
 * Draws each new image from the recorder's SurfaceTexture into the encoder's EGL surface, cropped
 * to cropRect, then drains the encoder. It shares state with SegmentedScreenRecorder: the paused
 * and stopped flags, the first-frame base time, the last drawn timestamp held in frameCount, and a
 * one-shot sync-frame request guarded by keyFrameSeen and timed by segmentThresholdSec. The first
 * frame posts a ScheduledAction to the main thread, and any error marks the recorder stopped and
 * posts an ErrorReporter there.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FrameRenderer implements SurfaceTexture.OnFrameAvailableListener {
    public final SegmentedScreenRecorder owner;

    public FrameRenderer(SegmentedScreenRecorder recorder) {
        owner = recorder;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        SegmentedScreenRecorder owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        // While the recorder is paused or stopped, the image is not latched and nothing is drawn.
        if (owner.paused || owner.stopped) return;
        try {
            EGLDisplay display = owner.eglDisplay;
            EGLSurface eglSurface = owner.eglSurface;
            // The GL calls below need this context to be current on the calling thread.
            if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, owner.eglContext)) {
                throw new IllegalStateException("视频渲染上下文已失效");
            }
            SurfaceTexture surfaceTexture0 = owner.surfaceTexture;
            if (surfaceTexture0 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("texture");
                throw null;
            }
            surfaceTexture0.updateTexImage();
            SurfaceTexture surfaceTexture1 = owner.surfaceTexture;
            if (surfaceTexture1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("texture");
                throw null;
            }
            long timestamp = surfaceTexture1.getTimestamp();
            // Zero means nothing has been latched yet, so the first frame's timestamp becomes the
            // origin for presentation times.
            if (owner.baseTimeNs == 0L) {
                owner.baseTimeNs = timestamp;
                Handler mainHandler = PracticeRecording.mainHandler;
                mainHandler.post(new ScheduledAction(2));
            }
            // Skips frames that arrive less than 30 ms after the last rendered one
            if (timestamp <= owner.frameCount || timestamp - owner.frameCount < 0x1c9c380L) {
                return;
            }
            owner.frameCount = timestamp;
            boolean keyFrameSeen = owner.keyFrameSeen;
            // Asks the encoder for a sync frame once the threshold time is reached
            if (!keyFrameSeen && timestamp / 1e9 >= owner.segmentThresholdSec) {
                MediaCodec encoder = owner.encoder;
                Bundle params = new Bundle();
                params.putInt("request-sync", 0);
                encoder.setParameters(params);
                owner.keyFrameSeen = true;
            }
            float[] matrix = new float[16];
            SurfaceTexture surfaceTexture2 = owner.surfaceTexture;
            if (surfaceTexture2 != null) {
                surfaceTexture2.getTransformMatrix(matrix);
                // Holds four vertices of two 4-byte floats each; GL reads vertex data from direct,
                // native-order buffers.
                ByteBuffer buffer = ByteBuffer.allocateDirect(8 * 4);
                FloatBuffer floatBuffer = buffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
                // Indices 0 and 2 give x, and 1 and 3 give y flipped as 1 - y; e.g. {0.1, 0.2,
                // 0.9, 0.8} samples x from 0.1 to 0.9 and y from 0.2 to 0.8.
                float[] cropRect = owner.cropRect;
                float right = cropRect[0];
                float bottom = 1 - cropRect[3];
                float left = cropRect[2];
                float top = 1 - cropRect[1];
                float[] coords = new float[]{right, bottom, left, bottom, right, top, left, top};
                floatBuffer.put(coords);
                ((Buffer) floatBuffer).position(0);
                GLES20.glViewport(0, 0, owner.width, owner.height);
                GLES20.glUseProgram(owner.program);
                // Locations are looked up by name on every frame, so these names must match the
                // shader program.
                int attrib0 = GLES20.glGetAttribLocation(owner.program, "position");
                int attrib1 = GLES20.glGetAttribLocation(owner.program, "texcoord");
                GLES20.glEnableVertexAttribArray(attrib0);
                GLES20.glEnableVertexAttribArray(attrib1);
                GLES20.glVertexAttribPointer(attrib0, 2, 5126, false, 0, owner.vertexBuffer);
                GLES20.glVertexAttribPointer(attrib1, 2, 5126, false, 0, floatBuffer);
                int uniformTransform = GLES20.glGetUniformLocation(owner.program, "transform");
                GLES20.glUniformMatrix4fv(uniformTransform, 1, false, matrix, 0);
                GLES20.glActiveTexture(33984);
                GLES20.glBindTexture(36197, owner.textureId);
                int uniformTexture = GLES20.glGetUniformLocation(owner.program, "image");
                GLES20.glUniform1i(uniformTexture, 0);
                GLES20.glDrawArrays(5, 0, 4);
                // Waits for drawing to complete before the error check and the swap.
                GLES20.glFinish();
                int error = GLES20.glGetError();
                if (error != 0) {
                    throw new IllegalStateException("视频画面绘制失败");
                }
                // The time is relative to the first latched frame's timestamp.
                EGLExt.eglPresentationTimeANDROID(
                        owner.eglDisplay, owner.eglSurface, timestamp - owner.baseTimeNs);
                boolean swapped = EGL14.eglSwapBuffers(owner.eglDisplay, owner.eglSurface);
                if (!swapped) {
                    throw new IllegalStateException("录屏渲染失败");
                }
                // Encoder output is collected after every swapped frame.
                owner.drainEncoder(false);
            } else Intrinsics.throwUninitializedPropertyAccessException("texture");
        } catch (Throwable error) {
            // Once stopped is set, later callbacks return early, so rendering halts after the
            // first error.
            owner.stopped = true;
            PracticeRecording.mainHandler.post(new ErrorReporter(1, error));
        }
    }
}
