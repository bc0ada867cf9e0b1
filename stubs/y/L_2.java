// Stands in for CameraX androidx.camera.core.RetryPolicy.RetryConfig, which it holds: d = NOT_RETRY,
// e = DEFAULT_DELAY_RETRY, f = COMPLETE_WITHOUT_FAILURE, field b = shouldRetry().
package y;

import androidx.camera.core.RetryPolicy;

public final class L_2 {
    public static final L_2 d = new L_2(RetryPolicy.RetryConfig.NOT_RETRY);
    public static final L_2 e = new L_2(RetryPolicy.RetryConfig.DEFAULT_DELAY_RETRY);
    public static final L_2 f = new L_2(RetryPolicy.RetryConfig.COMPLETE_WITHOUT_FAILURE);

    public final RetryPolicy.RetryConfig config;
    public final boolean b;

    private L_2(RetryPolicy.RetryConfig config) {
        this.config = config;
        this.b = config.shouldRetry();
    }

    /** The shared d, e or f for the library's constants, else a new holder. */
    public static L_2 of(RetryPolicy.RetryConfig config) {
        if (config == d.config) {
            return d;
        }
        if (config == e.config) {
            return e;
        }
        if (config == f.config) {
            return f;
        }
        return new L_2(config);
    }
}
