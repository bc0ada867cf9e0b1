package app.recording;

import android.os.Handler;
import android.os.Looper;

import tasks.ResumedCallbackTask;

public final class LifecycleResumeObserver implements androidx.lifecycle.q_2 {
    public final n2.l_2 callback;
    public final g.i handler;
    public final androidx.lifecycle.u_2 lifecycleOwner;
    public final RecordingActivity activity;

    public LifecycleResumeObserver(n2.l_2 reply, g.i host, androidx.lifecycle.u_2 lifecycle, RecordingActivity owner) {
        callback = reply;
        handler = host;
        lifecycleOwner = lifecycle;
        activity = owner;
    }

    // Waits for the first resume or destroy, then unregisters itself
    @Override
    public final void e(androidx.lifecycle.s_2 source, androidx.lifecycle.m_2 event) {
        // Other lifecycle events are ignored and the observer stays registered.
        if (event == androidx.lifecycle.m_2.ON_RESUME || event == androidx.lifecycle.m_2.ON_DESTROY) {
            source.k().f(this);
            final n2.l_2 complete = callback;
            if (event == androidx.lifecycle.m_2.ON_RESUME) {
                g.i host = handler;
                androidx.lifecycle.u_2 lifecycleOwner = this.lifecycleOwner;
                RecordingActivity owner = this.activity;
                // Delivery on resume is posted to the main looper instead of running inside
                // lifecycle dispatch.
                new Handler(Looper.getMainLooper()).post(
                        new ResumedCallbackTask(host, lifecycleOwner, complete, owner, 3));
            } else {
                // Destroy reports false, so the waiting caller still gets exactly one answer.
                complete.d(Boolean.FALSE);
            }
        }
    }
}
