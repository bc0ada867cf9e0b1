/*
 * Defers a Boolean callback for RecordingActivity.postWhenResumed until the host resumes: a resume
 * posts a ResumedCallbackTask to the main looper carrying the host, lifecycle, callback and
 * fragment, while a destroy replies false directly.
 */
package app.recording;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.functions.Function1;

import android.os.Handler;
import android.os.Looper;

import tasks.ResumedCallbackTask;

public final class LifecycleResumeObserver implements LifecycleEventObserver {
    public final Function1 callback;
    public final AppCompatActivity handler;
    public final Lifecycle lifecycleOwner;
    public final RecordingActivity activity;

    public LifecycleResumeObserver(Function1 reply, AppCompatActivity host, Lifecycle lifecycle, RecordingActivity owner) {
        callback = reply;
        handler = host;
        lifecycleOwner = lifecycle;
        activity = owner;
    }

    // Waits for the first resume or destroy, then unregisters itself
    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_DESTROY) {
            // Removing the observer first keeps a later resume from posting a second task.
            source.getLifecycle().removeObserver(this);
            final Function1 complete = callback;
            if (event == Lifecycle.Event.ON_RESUME) {
                AppCompatActivity host = handler;
                Lifecycle lifecycleOwner = this.lifecycleOwner;
                RecordingActivity owner = this.activity;
                // Because the task is posted, it runs on a later main-looper turn rather than
                // inside this lifecycle dispatch.
                new Handler(Looper.getMainLooper()).post(
                        new ResumedCallbackTask(host, lifecycleOwner, complete, owner, 3));
            } else {
                // If the host is destroyed before resuming, the callback gets false synchronously.
                complete.invoke(Boolean.FALSE);
            }
        }
    }
}
