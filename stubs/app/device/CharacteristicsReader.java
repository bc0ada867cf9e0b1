// Stands in for CameraX camera2 CameraCharacteristicsCompat, to which it hands on.
package app.device;

import android.hardware.camera2.CameraCharacteristics;

import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

public final class CharacteristicsReader {
    public final CameraCharacteristicsCompat characteristics;

    public CharacteristicsReader(CameraCharacteristicsCompat characteristics) {
        this.characteristics = characteristics;
    }

    public Object get(CameraCharacteristics.Key key) {
        return characteristics.get(key);
    }
}
