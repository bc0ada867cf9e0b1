// Stands in for CameraX androidx.camera.core.impl.RetryPolicyInternal: a() = getTimeoutInMillis(),
// b(state) = onRetryDecisionRequested(state).
package y;

import app.media.E_2;

public interface M_2 {
    long a();

    L_2 b(E_2 state);
}
