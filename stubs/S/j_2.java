// Stands in for camera-video's AudioSettings default-source list read by AudioSettingsDefaultResolver.
package S;

import java.util.Collections;
import java.util.List;

public final class j_2 {
    public static final List e = Collections.emptyList();
}
