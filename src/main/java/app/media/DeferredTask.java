package app.media;

import app.recording.PracticeRecording;
import com.drarania.harmonicahome.web.WebPageActivity;

/**
 * Posted 800 ms after a practice page paused (kind 29): a page that is finishing by a way other
 * than goBackOrFinish (e.g. a tab opened with CLEAR_TOP) still leaves the recording.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object owner;

    public DeferredTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        WebPageActivity activity = (WebPageActivity) this.owner;
        if (activity.isFinishing()) {
            PracticeRecording.INSTANCE.onActivityLeave(activity);
        }
    }
}
