package app.config;

import app.bridge.BridgeEvent;
import app.bridge.HomeEventBus;

/**
 * Emits {@link BridgeEvent#APP_RESUME} through {@link HomeEventBus} on every
 * {@code onStart} except the first one.
 */
public final class ResumeTracker implements androidx.lifecycle.DefaultLifecycleObserver {

    /**
     * Kept per instance, so a new tracker treats its next onStart as the first one.
     */
    public boolean started;

    @Override
    public final void onStart(androidx.lifecycle.LifecycleOwner owner) {
        if (!started) {
            // Ignore the first onStart; only later ones fire an event.
            started = true;
            return;
        }
        HomeEventBus.emit(BridgeEvent.APP_RESUME, null);
    }
}
