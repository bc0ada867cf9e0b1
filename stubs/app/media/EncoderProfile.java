// Stands in for CameraX androidx.camera.core.impl.EncoderProfilesProxy.
package app.media;

import androidx.camera.core.impl.EncoderProfilesProxy;

public interface EncoderProfile extends EncoderProfilesProxy {
}
