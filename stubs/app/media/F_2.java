// Stands in for the inner policy of CameraX CameraProviderInitRetryPolicy: a configuration failure
// is not retried, anything else is retried after the default delay.
package app.media;

import androidx.camera.core.RetryPolicy;

public final class F_2 implements RetryPolicy {
    public final long timeoutInMillis;

    public F_2(long timeoutInMillis) {
        this.timeoutInMillis = timeoutInMillis;
    }

    @Override
    public RetryPolicy.RetryConfig onRetryDecisionRequested(RetryPolicy.ExecutionState state) {
        if (state.getStatus() == RetryPolicy.ExecutionState.STATUS_CONFIGURATION_FAIL) {
            return RetryPolicy.RetryConfig.NOT_RETRY;
        }
        return RetryPolicy.RetryConfig.DEFAULT_DELAY_RETRY;
    }

    @Override
    public long getTimeoutInMillis() {
        return timeoutInMillis;
    }
}
