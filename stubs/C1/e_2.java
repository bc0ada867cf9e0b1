// Stands in for camera-video's generatePresentationTimeUs (the system uptime in microseconds).
package C1;

import java.util.concurrent.TimeUnit;

public final class e_2 {
    public static long o() {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
    }
}
