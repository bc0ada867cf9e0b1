// Stands in for camera-video's DeviceQuirks (static get); hands on to it.
package quirk;

import androidx.camera.core.impl.Quirk;

public final class DeviceQuirks {
    public static final DeviceQuirks instance = new DeviceQuirks();

    public Quirk get(Class cls) {
        return androidx.camera.video.internal.compat.quirk.DeviceQuirks.get(cls);
    }
}
