// Stands in for CameraX androidx.camera.core.impl.Config: a = getOptionPriority, c = listOptions,
// d = getPriorities, f = retrieveOption, h = findOptions, j = containsOption,
// k = retrieveOption with a default, l = retrieveOptionWithPriority.
package app.media;

import java.util.Set;

public interface T_2 {
    S_2 a(c_2 option);

    Set c();

    Set d(c_2 option);

    Object f(c_2 option);

    void h(J.d callback);

    boolean j(c_2 option);

    Object k(c_2 option, Object valueIfMissing);

    Object l(c_2 option, S_2 priority);
}
