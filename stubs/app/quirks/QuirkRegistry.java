// Stands in for CameraX camera2 DeviceQuirks' private static Quirks; findInstance hands on to DeviceQuirks.get.
package app.quirks;

import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks;

public final class QuirkRegistry {
    public static final Lookup quirks = new Lookup();

    private QuirkRegistry() {
    }

    /** The device quirks. */
    public static final class Lookup {
        public Object findInstance(Class quirkClass) {
            return DeviceQuirks.get(quirkClass);
        }
    }
}
