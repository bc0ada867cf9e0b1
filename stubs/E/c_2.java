// Stands in for CameraX FutureCallback (androidx.camera.core.impl.utils.futures): T = onFailure, a0 = onSuccess.
package E;

public interface c_2 {
    void T(Throwable t);

    void a0(Object result);
}
