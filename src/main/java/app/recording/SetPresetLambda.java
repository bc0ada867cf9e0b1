/*
 * Applies a named effect preset to the current work's mix. On invoke it takes the preset string at
 * the stored index, sets it as the mix effect and asks the activity to prepare a new preview.
 */
package app.recording;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class SetPresetLambda extends Lambda implements Function0 {
    public final RecordingEditorActivity activity;
    public final List presets;
    public final int index;

    public SetPresetLambda(RecordingEditorActivity editorActivity, List list, int i2) {
        super(0);
        this.activity = editorActivity;
        this.presets = list;
        this.index = i2;
    }

    @Override
    public final Object invoke() {
        RecordingEditorActivity activity = this.activity;
        List presets = this.presets;
        int index = this.index;

        RecordingWork work = activity.work;
        if (work != null) {
            RecordingMix mix = work.mix;
            // The index is not range-checked; an index outside the list throws
            // IndexOutOfBoundsException, and a non-String element fails the cast.
            String effect = (String) presets.get(index);

            Intrinsics.checkNotNullParameter(effect, "<set-?>");
            mix.effect = effect;
            activity.preparePreview();
            return Unit.INSTANCE;
        }

        Intrinsics.throwUninitializedPropertyAccessException("work");
        throw null;
    }

}
