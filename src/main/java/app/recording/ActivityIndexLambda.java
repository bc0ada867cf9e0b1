/*
 * A no-argument callback that remembers an editor activity and a tab index, and on invoke switches
 * the activity to that tab through selectTab, returning Unit as Function0 requires.
 */
package app.recording;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityIndexLambda extends Lambda implements Function0 {
    public final RecordingEditorActivity activity;
    /**
     * Passed unchanged to selectTab; no range check happens here.
     */
    public final int index;

    public ActivityIndexLambda(RecordingEditorActivity activity, int index) {
        super(0);
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        int defaultTab = RecordingEditorActivity.DEFAULT_TAB;
        RecordingEditorActivity activity = this.activity;
        int index = this.index;

        activity.selectTab(index);
        return Unit.INSTANCE;
    }
}
