// Stands in for CameraX AsyncFunction (androidx.camera.core.impl.utils.futures), under the shrunk method name a.
package E;

import com.google.common.util.concurrent.ListenableFuture;

public interface a_2 {
    ListenableFuture a(Object input);
}
