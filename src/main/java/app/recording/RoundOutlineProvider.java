package app.recording;

import android.graphics.drawable.Drawable;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

/**
 * kind picks the outline: 0 treats target as a CameraPreviewController, anything else as a Chip.
 */
public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final int kind;
    public final Object target;

    public RoundOutlineProvider(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (kind) {
            case 0:
                // 14dp matches the corner radius of the background drawable set in show().
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 14 * ((CameraPreviewController) target).density);
                return;
            default:
                Drawable shapeDrawable = ((Chip) target).getChipDrawable();
                if (shapeDrawable != null) {
                    shapeDrawable.getOutline(outline);
                    return;
                } else {
                    // With no Q drawable an empty outline is given a zero alpha.
                    outline.setAlpha(0.0f);
                    return;
                }
        }
    }
}
