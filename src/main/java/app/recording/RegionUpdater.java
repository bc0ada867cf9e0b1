/*
 * Runnable that, unless the recorder is paused, resizes the SurfaceTexture's buffers to the given
 * size and installs a new crop region that FrameRenderer reads for its texture coordinates on the
 * next drawn frame.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.SurfaceTexture;

public final class RegionUpdater implements Runnable {
    public final float[] region;
    public final int width;
    public final int height;
    public final SegmentedScreenRecorder owner;

    public RegionUpdater(SegmentedScreenRecorder s, int width, int height, float[] region) {
        this.owner = s;
        this.width = width;
        this.height = height;
        this.region = region;
    }

    @Override
    public final void run() {
        SegmentedScreenRecorder owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        float[] region = this.region;
        Intrinsics.checkNotNullParameter(region, "$region");
        // While the recorder is paused, the update is dropped, not deferred.
        if (!owner.paused) {
            SurfaceTexture surfaceTexture = owner.surfaceTexture;
            if (surfaceTexture == null) {
                Intrinsics.throwUninitializedPropertyAccessException("texture");
                throw null;
            }
            surfaceTexture.setDefaultBufferSize(this.width, this.height);
            // The array is stored by reference, so later writes by the caller change the crop.
            owner.cropRect = region;
        }
    }
}
