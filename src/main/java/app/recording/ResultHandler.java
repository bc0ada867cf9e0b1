/*
 * Dispatches results from RecordingActivity's launchers by mode: 0 and 1 take a permission grant
 * Boolean, and any other mode takes an ActivityResult. Each case takes the matching pending
 * callback, clears the field, and replies through postWhenResumed wrapped in a FlagForwarder or
 * StartCallback.
 */
package app.recording;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ResultHandler implements ActivityResultCallback {
    public final int mode;
    public final RecordingActivity owner;

    public ResultHandler(RecordingActivity owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (mode) {
            case 0:
                boolean granted = (Boolean) obj;
                RecordingActivity activity = owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Function1 reply = activity.pendingFlagCallback;
                // Cleared before posting, so the next request can start while this reply waits; a
                // null callback means there is nobody to answer, and the result is dropped.
                activity.pendingFlagCallback = null;
                if (reply != null)
                    activity.postWhenResumed(new FlagForwarder(0, reply, granted));
                return;
            case 1:
                boolean granted0 = (Boolean) obj;
                RecordingActivity activity0 = owner;
                Intrinsics.checkNotNullParameter(activity0, "this$0");
                Function1 reply0 = activity0.pendingAudioCallback;
                activity0.pendingAudioCallback = null;
                if (reply0 != null)
                    activity0.postWhenResumed(new FlagForwarder(1, reply0, granted0));
                return;
        }

        {
            // Mode 2 and any unknown mode reach here.
            ActivityResult result = (ActivityResult) obj;
            RecordingActivity activity1 = owner;
            Intrinsics.checkNotNullParameter(activity1, "this$0");
            Intrinsics.checkNotNullParameter(result, "result");
            Function2 callback = activity1.pendingResultCallback;
            activity1.pendingResultCallback = null;
            if (callback != null) {
                // Assumes the stored Function2 is a RecordingConsentResult; any other type throws
                // ClassCastException.
                activity1.postWhenResumed(new StartCallback((RecordingConsentResult) callback, 3, result));
            }
        }
    }
}
