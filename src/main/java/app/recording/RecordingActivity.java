/*
 * Fragment that launches permission requests and an activity-for-result call, and holds one
 * pending callback per launcher until its ResultHandler answers. Replies go through
 * postWhenResumed, so they reach callers only once the host activity is resumed, and onDestroy
 * answers whatever is still pending.
 */
package app.recording;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import android.os.Handler;
import android.os.Looper;

import tasks.ResumedCallbackTask;

public final class RecordingActivity extends Fragment {
    public Function1 pendingAudioCallback;
    public Function2 pendingResultCallback;
    public Function1 pendingFlagCallback;

    /**
     * Registered as field initializers because AndroidX requires registration before the fragment
     * is created; ResultHandler modes 0, 1 and 2 answer pendingFlagCallback, pendingAudioCallback
     * and pendingResultCallback.
     */
    public final ActivityResultLauncher documentLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultHandler(this, 0));
    public final ActivityResultLauncher audioPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultHandler(this, 1));
    public final ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(this, 2));

    // Fails every callback still waiting for a result
    @Override
    public final void onDestroy() {
        // Each field is nulled after its reply, so a result that arrives later finds nothing and
        // is dropped.
        Function1 reply = pendingFlagCallback;
        if (reply != null) reply.invoke(Boolean.FALSE);
        pendingFlagCallback = null;
        Function1 reply0 = pendingAudioCallback;
        if (reply0 != null) reply0.invoke(Boolean.FALSE);
        pendingAudioCallback = null;
        Function2 fn = pendingResultCallback;
        // The result callback gets code 0 and null data.
        if (fn != null) fn.invoke(0, null);
        pendingResultCallback = null;
        super.onDestroy();
    }

    // Delivers the callback once the host activity is resumed; reports false when there is no live host
    public final void postWhenResumed(Function1 callback) {
        AppCompatActivity host = null;
        if (getActivity() != null) {
            // The cast assumes an AppCompatActivity host; any other host type throws
            // ClassCastException.
            host = (AppCompatActivity) getActivity();
        }
        if (host == null) {
            callback.invoke(Boolean.FALSE);
            return;
        }
        Lifecycle lifecycle = host.getLifecycle();
        Lifecycle.State state = lifecycle.getCurrentState();
        if (state == Lifecycle.State.DESTROYED) {
            callback.invoke(Boolean.FALSE);
            return;
        }
        // Only RESUMED passes, since it is the highest state; even then the reply is posted rather
        // than called inline.
        if (state.compareTo(Lifecycle.State.RESUMED) >= 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ResumedCallbackTask(host, lifecycle, callback, this, 3));
        } else {
            lifecycle.addObserver(new LifecycleResumeObserver(callback, host, lifecycle, this));
        }
    }

    public final void requestMicrophone(Function1 reply) {
        // Only one microphone request can be open at a time; a second call before the result
        // arrives throws.
        if (pendingAudioCallback != null) {
            throw new IllegalStateException("请先完成系统授权");
        }
        if (ContextCompat.checkSelfPermission(requireContext(), "android.permission.RECORD_AUDIO") == 0) {
            reply.invoke(Boolean.TRUE);
        } else {
            // Stored before launching so that ResultHandler mode 1 can find it.
            pendingAudioCallback = reply;
            audioPermissionLauncher.launch("android.permission.RECORD_AUDIO");
        }
    }
}
