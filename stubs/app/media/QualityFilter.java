// Stands in for CameraX androidx.camera.core.impl.EncoderProfilesProvider: isSupported = hasProfile,
// getProfile = getAll.
package app.media;

import androidx.camera.core.impl.EncoderProfilesProvider;
import androidx.camera.core.impl.EncoderProfilesProxy;

public interface QualityFilter extends EncoderProfilesProvider {
    boolean isSupported(int quality);

    EncoderProfile getProfile(int quality);

    @Override
    default boolean hasProfile(int quality) {
        return isSupported(quality);
    }

    @Override
    default EncoderProfilesProxy getAll(int quality) {
        return getProfile(quality);
    }
}
