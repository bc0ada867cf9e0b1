/*
 * Listens to the editor's seek bars in two modes chosen by kind. For the mix sliders, each user
 * drag rebuilds all four mix values of the current work from the slider list and asks the activity
 * to prepare a new preview. For the preview seek bar, previewPrepared is set while the user drags;
 * on release the video seeks to the bar's progress and the flag is cleared.
 */
package app.recording;

import android.widget.SeekBar;
import android.widget.VideoView;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class EditorSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final RecordingEditorActivity activity;

    // kind 0: the mix sliders; any other kind: the preview seek bar
    public EditorSeekBarListener(RecordingEditorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i2, boolean bl) {
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");

                // Only user drags count; setProgress calls from code, such as the reset in
                // EditorActionListener, pass false and are ignored.
                if (bl) {
                    RecordingEditorActivity activity = this.activity;
                    RecordingWork work = activity.work;
                    if (work == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("work");
                        throw null;
                    }

                    // All four values are read again from the slider list, not just the one that
                    // moved, so the mix mirrors every slider after each drag.
                    RecordingMix mix = work.mix;
                    ArrayList sliders = activity.sliders;

                    // Progress is divided by 100, so a progress of 35 becomes 0.35.
                    mix.performance = ((SeekBar) sliders.get(0)).getProgress() / 100.0F;
                    RecordingWork work1 = activity.work;
                    if (work1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("work");
                        throw null;
                    }
                    work1.mix.accompaniment = ((SeekBar) sliders.get(1)).getProgress() / 100.0F;
                    RecordingWork work2 = activity.work;
                    if (work2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("work");
                        throw null;
                    }
                    work2.mix.strength = ((SeekBar) sliders.get(2)).getProgress() / 100.0F;
                    // Offset example: progress 347 gives (347 - 300) / 10 * 10 = 40 ms; progress
                    // 253 gives -47 / 10 = -4 in integer division, so -40 ms, truncated toward
                    // zero.
                    RecordingWork work3 = activity.work;
                    if (work3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("work");
                        throw null;
                    }
                    // slider 3 is centred at 300; offset snaps to steps of 10
                    work3.mix.offsetMs = (((SeekBar) sliders.get(3)).getProgress() - 300) / 10 * 10;

                    // Every progress step of a drag triggers preparePreview.
                    activity.preparePreview();
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                return;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                // previewPrepared stays true for the length of the drag and is reset in
                // onStopTrackingTouch.
                this.activity.previewPrepared = true;
                return;
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                RecordingEditorActivity activity = this.activity;
                VideoView video = activity.videoView;
                if (video == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("video");
                    throw null;
                }
                // The seek happens once, on release, and uses the bar's progress directly as
                // milliseconds, the unit PreviewPreparedListener uses when it sets the bar's max
                // to the video duration.
                video.seekTo(seekBar.getProgress());
                activity.previewPrepared = false;
                return;
            }
        }
    }
}
