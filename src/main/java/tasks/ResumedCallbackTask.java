/*
 * The callback receives the answer as a Boolean, once per run. The decision reads only lifecycle
 * and owner, so it reflects their state at the moment the task runs, not when it was posted.
 */
package tasks;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import app.recording.RecordingActivity;

import kotlin.jvm.functions.Function1;

/**
 * Delivers a permission or consent answer once the host is resumed (kind 3): true while the host
 * is alive and the permission fragment still attached, otherwise false. Answers exactly once.
 */
public final class ResumedCallbackTask implements Runnable {
    public final AppCompatActivity host;
    public final Lifecycle lifecycle;
    public final Function1 callback;
    public final RecordingActivity owner;
    public final int kind;

    public ResumedCallbackTask(AppCompatActivity host, Lifecycle lifecycle, Function1 callback,
                               RecordingActivity owner, int kind) {
        this.host = host;
        this.lifecycle = lifecycle;
        this.callback = callback;
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Both conditions must hold. A DESTROYED lifecycle, or a fragment that is no longer added,
        // gives false.
        boolean alive = lifecycle.getCurrentState() != Lifecycle.State.DESTROYED && owner.isAdded();
        callback.invoke(alive);
    }
}
