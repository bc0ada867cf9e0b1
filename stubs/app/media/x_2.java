// Stands in for CameraX androidx.camera.core.impl.CameraConfig (the reads v() and k()), handing on to its public methods.
package app.media;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.SessionProcessor;

public interface x_2 extends v_2 {
    /** getSessionProcessor(null). */
    default SessionProcessor v() {
        return getSessionProcessor(null);
    }

    /** retrieveOption(option, valueIfMissing). */
    default Object k(Config.Option option, Object valueIfMissing) {
        return retrieveOption(option, valueIfMissing);
    }
}
