// Stands in for CameraX androidx.camera.core.impl.TimeoutRetryPolicy, to which it hands on
// (field b = the timeout, b(state) = onRetryDecisionRequested(state)).
package app.media;

import androidx.camera.core.impl.TimeoutRetryPolicy;

public final class W0_2 implements y.M_2 {
    public final long b;
    public final TimeoutRetryPolicy policy;

    public W0_2(long timeoutInMillis, F_2 delegate) {
        this.b = timeoutInMillis;
        this.policy = new TimeoutRetryPolicy(timeoutInMillis, delegate);
    }

    @Override
    public long a() {
        return policy.getTimeoutInMillis();
    }

    @Override
    public y.L_2 b(E_2 state) {
        return y.L_2.of(policy.onRetryDecisionRequested(state));
    }
}
