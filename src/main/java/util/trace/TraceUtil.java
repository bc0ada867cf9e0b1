package util.trace;

import android.os.Trace;

/**
 * Utility class for Systrace.
 */
public abstract class TraceUtil {

    /**
     * Returns {@code true} if tracing is enabled.
     *
     * @see Trace#isEnabled()
     */
    public static boolean isEnabled() {
        return Trace.isEnabled();
    }

    /**
     * Updates a counter by some value.
     *
     * @see Trace#setCounter(String, long)
     */
    public static void setCounter(String name, int value) {
        // The int value widens to long for Trace.setCounter.
        Trace.setCounter(name, value);
    }
}
