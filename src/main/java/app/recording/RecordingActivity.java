package app.recording;

import android.os.Handler;
import android.os.Looper;

import tasks.ResumedCallbackTask;

public final class RecordingActivity extends M0.A_2 {
    public n2.l_2 pendingAudioCallback;
    public n2.p_2 pendingResultCallback;
    public n2.l_2 pendingFlagCallback;

    /**
     * The constructor argument to ResultHandler is its mode and must match the callback field that
     * launcher answers.
     */
    public final M0.s_2 documentLauncher = N(new M0.O_2(2), new ResultHandler(this, 0));
    public final M0.s_2 audioPermissionLauncher = N(new M0.O_2(2), new ResultHandler(this, 1));
    public final M0.s_2 resultLauncher = N(new M0.O_2(3), new ResultHandler(this, 2));

    // Fails every callback still waiting for a result
    @Override
    public final void B() {
        // Each pending callback is failed once and then cleared, so a late launcher result finds
        // null and delivers nothing.
        n2.l_2 reply = pendingFlagCallback;
        if (reply != null) reply.d(Boolean.FALSE);
        pendingFlagCallback = null;
        n2.l_2 reply0 = pendingAudioCallback;
        if (reply0 != null) reply0.d(Boolean.FALSE);
        pendingAudioCallback = null;
        n2.p_2 fn = pendingResultCallback;
        if (fn != null) fn.c(0, null);
        pendingResultCallback = null;
        q0 = true;
    }

    // Delivers the callback once the host activity is resumed; reports false when there is no live host
    public final void postWhenResumed(n2.l_2 callback) {
        g.i host = null;
        M0.E_2 hostCallbacks;
        // Without a host, or once it is destroyed, false is reported immediately, so callers
        // always get an answer.
        if ((hostCallbacks = g0) != null) {
            host = (g.i) hostCallbacks.T;
        }
        if (host == null) {
            callback.d(Boolean.FALSE);
            return;
        }
        androidx.lifecycle.u_2 lifecycle = host.M;
        androidx.lifecycle.n_2 state = lifecycle.c;
        if (state == androidx.lifecycle.n_2.DESTROYED) {
            callback.d(Boolean.FALSE);
            return;
        }
        // Delivery is posted even when the host is already resumed, so the callback runs only
        // after this call returns.
        if (state.compareTo(androidx.lifecycle.n_2.RESUMED) >= 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ResumedCallbackTask(host, lifecycle, callback, this, 3));
        } else {
            // Otherwise delivery waits for the first resume or destroy.
            lifecycle.a(new LifecycleResumeObserver(callback, host, lifecycle, this));
        }
    }

    public final void requestAudioPermission(n2.l_2 reply) {
        // Only one audio request may be outstanding. A second request throws
        // IllegalStateException.
        if (pendingAudioCallback != null) {
            throw new IllegalStateException("请先完成系统授权".toString());
        }
        // A result of 0 answers at once without launching the system prompt.
        if (z2.a_2.d(P(), "android.permission.RECORD_AUDIO") == 0) {
            reply.d(Boolean.TRUE);
        } else {
            // The callback is stored before launching, so the result handler finds it.
            pendingAudioCallback = reply;
            audioPermissionLauncher.a("android.permission.RECORD_AUDIO");
        }
    }
}
