/*
 * Sets up capture of an on-screen region of the host activity into a bitmap, with frame and error
 * callbacks posted to the main looper. The constructor checks the platform level and maps the
 * region into the decor view. fail ends a running capture only once.
 */
package app.recording;

import android.os.Build;
import android.view.Surface;

import app.host.HostActivity;

public final class ScreenFrameCapture {
	public ScreenFrameCapture(HostActivity activity, double[] stage, Surface surface,
							  int width, int height) {
		super();
		this.activity = activity;
		this.surface = surface;
		this.mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
		// 位图宽高至少为 2
		var bitmap = android.graphics.Bitmap.createBitmap(width < 2 ? 2 : width,
			height < 2 ? 2 : height, android.graphics.Bitmap.Config.ARGB_8888);
		this.bitmap = bitmap;
		this.paint = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);
		this.frameRunnable = new CaptureRunnable(
			2,
			this);
		// Android O is API level 26. The bitmap and handler already exist by the time this check
		// throws.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			throw new IllegalStateException("此系统不支持应用画面备用录制");
		}
		var decor = activity.getWindow().getDecorView();
		var location = new int[2];
		decor.getLocationOnScreen(location);
		// stage 为屏幕坐标下的 [x, y, 宽, 高],换算到 decorView 内的坐标
		this.cropArea = new android.graphics.Rect((int) (stage[0] - location[0]), (int) (stage[1] - location[1]),
			(int) (stage[0] + stage[2] - location[0]), (int) (stage[1] + stage[3] - location[1]));
		// intersect clips cropArea in place to the decor bounds. It returns false, leaving the
		// rect unchanged, when they do not overlap.
		if (!this.cropArea.intersect(0, 0, decor.getWidth(), decor.getHeight())) {
			throw new IllegalStateException("学习页画面范围不可用");
		}
	}

	public boolean running;

	public int frameCount;

	public final HostActivity activity;

	public final android.view.Surface surface;

	public final android.os.Handler mainHandler;

	public final android.graphics.Bitmap bitmap;

	public final android.graphics.Paint paint;

	public final CaptureRunnable frameRunnable;

	public final android.graphics.Rect cropArea;

	public final void fail(Throwable error) {
		// Does nothing unless running is true, so only the first error while running is reported.
		if (!this.running) {
			return;
		}
		this.running = false;
		this.mainHandler.removeCallbacks(this.frameRunnable);
		// Posting the report delivers it on the main thread even when fail is called from another
		// thread.
		this.mainHandler.post(new ErrorReporter(1, error));
	}
}
