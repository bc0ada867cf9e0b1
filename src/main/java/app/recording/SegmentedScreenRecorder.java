/*
 * Records a Surface's frames into MP4 segments on a dedicated handler thread. Setup is posted
 * there, and the constructor waits for it and rethrows its failure. configureEgl builds the
 * encoder input surface, the EGL context, the shader program and the SurfaceTexture whose frame
 * callbacks run on that thread. drainEncoder moves encoded buffers into the current muxer and
 * rotates files. finishSegment closes a file and rewrites the playlist, and release frees every
 * resource. These methods share the codec, muxer, timing fields and segments list, so they must be
 * called on the handler thread.
 */
package app.recording;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import app.media.TaskRunnable;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * MediaCodec + Surface 输入的屏幕录制:外部纹理(OES)经 OpenGL 绘制到 AVC 编码器的输入面;
 * 距当前段开始满 5 秒后在关键帧处切换输出文件,每段结束时写入 segments.json 播放列表。
 * SurfaceTexture 的帧回调挂在编码器所在的 handler 线程上。
 */
public final class SegmentedScreenRecorder {
	/**
	 * Blocks the calling thread for up to 10 seconds while the posted setup task runs.
	 */
	public SegmentedScreenRecorder(File outputDir, int width, int height, Function1 listener) {
		super();
		try {
			this.outputDir = outputDir;
			this.listener = listener;
			HandlerThread thread = new HandlerThread("kq-screen-encoder");
			thread.start();
			this.thread = thread;
			this.handler = new Handler(thread.getLooper());
			var codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			this.encoder = codec;
			this.bufferInfo = new MediaCodec.BufferInfo();
			// 宽高向下取偶数
			var initWidth = width / 2 * 2;
			var initHeight = height / 2 * 2;
			// Example: 721 x 1281 becomes 720 x 1280.
			this.width = initWidth;
			this.height = initHeight;
			this.eglDisplay = EGL14.EGL_NO_DISPLAY;
			this.eglContext = EGL14.EGL_NO_CONTEXT;
			this.eglSurface = EGL14.EGL_NO_SURFACE;
			// With infinity no key frame passes the threshold test in drainEncoder, so nothing is
			// written until this field is lowered.
			this.segmentThresholdSec = Double.POSITIVE_INFINITY;
			// Stays -1 until the first segment's muxer adds a track.
			this.trackIndex = -1;
			this.segments = new JSONArray();
			this.cropRect = new float[] { 0, 0, 1, 1 };
			// 全屏四边形顶点(NDC)
			var verticesBuffer = ByteBuffer.allocateDirect(32);
			verticesBuffer.order(ByteOrder.nativeOrder());
			var vertices = verticesBuffer.asFloatBuffer();
			vertices.put(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 });
			vertices.position(0);
			this.vertexBuffer = vertices;
			// 初始化任务投递到 handler 线程执行,当前线程等待其完成并取回其中抛出的异常
			var latch = new CountDownLatch(1);
			// The task stores any throwable in this holder. The latch's countDown/await pair makes
			// that write visible here.
			var error = new Ref.ObjectRef();
			handler.post(new TaskRunnable(this, error, latch, 21));
			// On timeout the exception is thrown even though the task may still be running on the
			// handler thread; the encoder is released after it and the thread then ends.
			if (!latch.await(10, TimeUnit.SECONDS)) {
				handler.post(this::release);
				thread.quitSafely();
				throw new IllegalStateException("视频编码器启动超时");
			}
			// Null means setup finished without error.
			var e = (Throwable) error.element;
			if (e != null) {
				// The failed task has released the encoder; only its thread is left.
				thread.quitSafely();
				throw e;
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public boolean paused;

	public boolean stopped;

	public final java.io.File outputDir;

	public final Function1 listener;

	public final android.os.HandlerThread thread;

	public final android.os.Handler handler;

	public final android.media.MediaCodec encoder;

	public final android.media.MediaCodec.BufferInfo bufferInfo;

	public final int width;

	public final int height;

	public android.opengl.EGLDisplay eglDisplay;

	public android.opengl.EGLContext eglContext;

	public android.opengl.EGLSurface eglSurface;

	public android.media.MediaMuxer muxer;

	public android.media.MediaFormat outputFormat;

	public java.io.File segmentFile;

	public long baseTimeNs;

	public long segmentStartUs;

	/**
	 * Null until the first key frame at or after segmentThresholdSec; later sample times are
	 * measured from it.
	 */
	public Long firstKeyFrameUs;

	public boolean keyFrameSeen;

	public double segmentThresholdSec;

	public int trackIndex;

	public final org.json.JSONArray segments;

	public float[] cropRect;

	public final java.nio.FloatBuffer vertexBuffer;

	public int program;

	public int textureId;

	public android.graphics.SurfaceTexture surfaceTexture;

	public android.view.Surface surface;

	public long frameCount;

	public android.view.Surface inputSurface;

	/**
	 * Must run with a GL context current on the calling thread. Returns the shader handle, or
	 * throws with the compile log.
	 */
	public static int compileShader(String source, int type) {
		var shader = android.opengl.GLES20.glCreateShader(type);
		android.opengl.GLES20.glShaderSource(shader, source);
		android.opengl.GLES20.glCompileShader(shader);
		var compileStatus = new int[1];
		android.opengl.GLES20.glGetShaderiv(shader, android.opengl.GLES20.GL_COMPILE_STATUS, compileStatus, 0);
		if (compileStatus[0] == 0) {
			var infoLog = android.opengl.GLES20.glGetShaderInfoLog(shader);
			throw new IllegalStateException(infoLog.toString());
		}
		return shader;
	}

	/**
	 * The order matters: createInputSurface is only valid between configure and start. The EGL
	 * window surface then wraps that input surface, so GL draws become encoder input.
	 */
	public final void configureEgl() {
		var format = android.media.MediaFormat.createVideoFormat(android.media.MediaFormat.MIMETYPE_VIDEO_AVC, this.width,
			this.height);
		format.setInteger(android.media.MediaFormat.KEY_COLOR_FORMAT,
			android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		// 3 Mbit/s at 30 fps with a key frame requested about every second. That bounds how far
		// past the 5-second mark a segment switch can fall.
		format.setInteger(android.media.MediaFormat.KEY_BIT_RATE, 3_000_000);
		format.setInteger(android.media.MediaFormat.KEY_FRAME_RATE, 30);
		format.setInteger(android.media.MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		var encoder = this.encoder;
		encoder.configure(format, null, null, android.media.MediaCodec.CONFIGURE_FLAG_ENCODE);
		var ciSurface = encoder.createInputSurface();
		this.inputSurface = ciSurface;
		encoder.start();
		var display = android.opengl.EGL14.eglGetDisplay(android.opengl.EGL14.EGL_DEFAULT_DISPLAY);
		this.eglDisplay = display;
		if (!android.opengl.EGL14.eglInitialize(display, null, 0, null, 0)) {
			throw new IllegalStateException("无法启动视频渲染");
		}
		var configs = new android.opengl.EGLConfig[1];
		var numConfigs = new int[1];
		var attrs = new int[] { android.opengl.EGL14.EGL_RED_SIZE, 8,
			android.opengl.EGL14.EGL_GREEN_SIZE, 8,
			android.opengl.EGL14.EGL_BLUE_SIZE, 8,
			android.opengl.EGL14.EGL_ALPHA_SIZE, 8,
			android.opengl.EGL14.EGL_SURFACE_TYPE, android.opengl.EGL14.EGL_WINDOW_BIT,
			android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
			0x3142, 1, // EGL_RECORDABLE_ANDROID
			android.opengl.EGL14.EGL_NONE };
		if (!android.opengl.EGL14.eglChooseConfig(display, attrs, 0, configs, 0, 1, numConfigs, 0)) {
			throw new IllegalStateException("Check failed.");
		}
		if (numConfigs[0] <= 0) {
			throw new IllegalStateException("设备不支持视频渲染配置");
		}
		var context = android.opengl.EGL14.eglCreateContext(display, configs[0], android.opengl.EGL14.EGL_NO_CONTEXT,
			new int[] { android.opengl.EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
				android.opengl.EGL14.EGL_NONE }, 0);
		this.eglContext = context;
		var sAttrs = new int[] { android.opengl.EGL14.EGL_NONE };
		var windowSurface = android.opengl.EGL14.eglCreateWindowSurface(this.eglDisplay, configs[0], this.inputSurface,
			sAttrs, 0);
		this.eglSurface = windowSurface;
		if (!android.opengl.EGL14.eglMakeCurrent(this.eglDisplay, windowSurface, windowSurface, this.eglContext)) {
			throw new IllegalStateException("Check failed.");
		}
		// 外部纹理(OES) -> GL_LINEAR
		var tex = new int[1];
		android.opengl.GLES20.glGenTextures(1, tex, 0);
		var textureId = tex[0];
		this.textureId = textureId;
		android.opengl.GLES20.glBindTexture(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		android.opengl.GLES20.glTexParameteri(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
			android.opengl.GLES20.GL_TEXTURE_MIN_FILTER, android.opengl.GLES20.GL_LINEAR);
		android.opengl.GLES20.glTexParameteri(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
			android.opengl.GLES20.GL_TEXTURE_MAG_FILTER, android.opengl.GLES20.GL_LINEAR);
		android.opengl.GLES20.glTexParameteri(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
			android.opengl.GLES20.GL_TEXTURE_WRAP_S, android.opengl.GLES20.GL_CLAMP_TO_EDGE);
		android.opengl.GLES20.glTexParameteri(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
			android.opengl.GLES20.GL_TEXTURE_WRAP_T, android.opengl.GLES20.GL_CLAMP_TO_EDGE);
		var vertexShader = "attribute vec4 position; attribute vec4 texcoord; uniform mat4 transform; varying vec2 uv; void main(){gl_Position=position;uv=(transform*texcoord).xy;}";
		var vShader = compileShader(vertexShader, android.opengl.GLES20.GL_VERTEX_SHADER);
		var fragmentShader = "#extension GL_OES_EGL_image_external : require\nprecision mediump float; uniform samplerExternalOES image; varying vec2 uv; void main(){gl_FragColor=texture2D(image,uv);}";
		var fShader = compileShader(fragmentShader, android.opengl.GLES20.GL_FRAGMENT_SHADER);
		var program = android.opengl.GLES20.glCreateProgram();
		this.program = program;
		android.opengl.GLES20.glAttachShader(program, vShader);
		android.opengl.GLES20.glAttachShader(program, fShader);
		android.opengl.GLES20.glLinkProgram(program);
		var linkStatus = new int[1];
		android.opengl.GLES20.glGetProgramiv(program, android.opengl.GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] == 0) {
			var infoLog = android.opengl.GLES20.glGetProgramInfoLog(program);
			throw new IllegalStateException(infoLog.toString());
		}
		// Deleting after linking only flags the shaders; the linked program still works.
		android.opengl.GLES20.glDeleteShader(vShader);
		android.opengl.GLES20.glDeleteShader(fShader);
		// The SurfaceTexture must be created while this thread's context is current, since it
		// binds to textureId. Frame callbacks go to this.handler, so rendering stays on the
		// encoder thread.
		var surfaceTexture = new android.graphics.SurfaceTexture(this.textureId);
		this.surfaceTexture = surfaceTexture;
		surfaceTexture.setOnFrameAvailableListener(new FrameRenderer(this), this.handler);
		var textureSurface = new android.view.Surface(surfaceTexture);
		this.surface = textureSurface;
	}

	/**
	 * Without endOfStream it polls with zero timeout and returns once no output is ready. With
	 * endOfStream it polls in 10 ms steps until the end-of-stream buffer arrives, throwing after 5
	 * seconds.
	 */
	public final void drainEncoder(boolean endOfStream) {
		try {
			var deadline = System.nanoTime() + 5_000_000_000L;
			while (true) {
				var timeoutUs = endOfStream ? 10000L : 0L;
				var codec = this.encoder;
				var info = this.bufferInfo;
				var status = codec.dequeueOutputBuffer(info, timeoutUs);
				if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
					if (endOfStream) {
						if (System.nanoTime() > deadline) {
							throw new IllegalStateException("视频编码收尾超时");
						}
						continue;
					} else {
						return;
					}
				} else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The format must arrive before the first sample is written, because each new
					// muxer's track is built from it.
					this.outputFormat = codec.getOutputFormat();
					continue;
				} else if (status < 0) {
					// Skips other negative statuses, such as the older
					// INFO_OUTPUT_BUFFERS_CHANGED.
					continue;
				}
				var isKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
				var start = this.baseTimeNs / 1e9;
				// Example: baseTimeNs 2 000 000 000 and a timestamp of 3 500 000 µs give timeSec
				// 5.5.
				var timeSec = start + info.presentationTimeUs / 1e6;
				// 从达到阈值后的第一个关键帧开始写入
				if (this.firstKeyFrameUs == null && isKeyFrame && timeSec >= this.segmentThresholdSec) {
					this.firstKeyFrameUs = info.presentationTimeUs;
					// The listener fires only once, because firstKeyFrameUs is set just before it.
					this.listener.invoke(timeSec);
				}
				var baseUs = this.firstKeyFrameUs;
				// Codec-config buffers are not written, since their data reaches the muxer through
				// the track format. Empty buffers, such as a bare end-of-stream marker, are
				// skipped too.
				if (baseUs != null
					&& info.size > 0
					&& (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
					var relative = info.presentationTimeUs - baseUs;
					var muxer = this.muxer;
					// Example: with a base of 10 000 000 µs and segmentStartUs 0, a key frame at
					// 15 200 000 µs gives relative 5 200 000. That starts a new file whose start
					// is 5 200 000.
					if (muxer == null || isKeyFrame && relative - this.segmentStartUs >= 5_000_000L) {
						// Runs before the name is built, so the playlist already holds the
						// finished entry. The new file is screen-segment-1 when one segment
						// exists, matching its index.
						finishSegment();
						this.segmentStartUs = relative;
						var segmentFile = new java.io.File(this.outputDir,
							"screen-segment-" + this.segments.length() + ".mp4");
						this.segmentFile = segmentFile;
						muxer = new android.media.MediaMuxer(segmentFile.getAbsolutePath(),
							MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
						var format = this.outputFormat;
						if (format == null) {
							throw new IllegalStateException("Required value was null.");
						}
						this.trackIndex = muxer.addTrack(format);
						muxer.start();
						this.muxer = muxer;
					}
					var buffer = codec.getOutputBuffer(status);
					buffer.position(info.offset);
					buffer.limit(info.offset + info.size);
					// A fresh BufferInfo lets the timestamp be made relative to the segment, so
					// each file starts at 0, without changing the shared bufferInfo.
					var bufferInfo = new android.media.MediaCodec.BufferInfo();
					bufferInfo.set(info.offset, info.size, relative - this.segmentStartUs, info.flags);
					var muxer2 = this.muxer;
					muxer2.writeSampleData(this.trackIndex, buffer, bufferInfo);
				}
				var reachedEnd = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
				// Every dequeued buffer is returned to the codec whether or not it was written.
				codec.releaseOutputBuffer(status, false);
				if (reachedEnd) {
					return;
				}
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public final void finishSegment() {
		try {
			var muxer = this.muxer;
			if (muxer == null) {
				return;
			}
			// Cleared before stop so a failing stop cannot leave the same muxer to be stopped
			// again. If stop throws, the segment is not added to the playlist.
			this.muxer = null;
			try {
				muxer.stop();
			} finally {
				muxer.release();
			}
			// startUs is the segment's offset from the first written key frame.
			segments.put(new org.json.JSONObject()
				.put("file", this.segmentFile.getName())
				.put("startUs", this.segmentStartUs));
			// The whole list is rewritten each time. AtomicFile leaves readers with either the old
			// or the new complete file, and failWrite discards a partial one.
			var target = new android.util.AtomicFile(new java.io.File(this.outputDir, "segments.json"));
			var output = target.startWrite();
			try {
				output.write(this.segments.toString().getBytes(kotlin.text.Charsets.UTF_8));
				target.finishWrite(output);
			} catch (Throwable t) {
				target.failWrite(output);
				throw t;
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Each step has its own try, so one failure does not skip the rest. The open muxer is released
	 * without stop and is not added to the playlist, so call finishSegment first to keep it.
	 */
	public final void release() {
		var encoder = this.encoder;
		try {
			var muxer = this.muxer;
			if (muxer != null) {
				muxer.release();
			}
		} catch (Throwable ignored) {
		}
		this.muxer = null;
		try {
			var surface = this.surface;
			if (surface != null) {
				surface.release();
			}
		} catch (Throwable ignored) {
		}
		try {
			var surfaceTexture = this.surfaceTexture;
			if (surfaceTexture != null) {
				surfaceTexture.release();
			}
		} catch (Throwable ignored) {
		}
		try {
			encoder.stop();
		} catch (Throwable ignored) {
		}
		try {
			encoder.release();
		} catch (Throwable ignored) {
		}
		if (!java.util.Objects.equals(this.eglDisplay, android.opengl.EGL14.EGL_NO_DISPLAY)) {
			var display = this.eglDisplay;
			// Unbinds the context before destroying the surface and context. Unlike the other
			// steps, this teardown is not guarded against exceptions.
			android.opengl.EGL14.eglMakeCurrent(display, android.opengl.EGL14.EGL_NO_SURFACE,
				android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_CONTEXT);
			android.opengl.EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
			android.opengl.EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
			android.opengl.EGL14.eglTerminate(this.eglDisplay);
		}
		try {
			// Released last, after the EGL surface that wrapped it is gone.
			var ciSurface = this.inputSurface;
			if (ciSurface != null) {
				ciSurface.release();
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Lets checked exceptions such as IOException from the codec or muxer escape without a throws
	 * clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
