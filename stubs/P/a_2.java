// Stands in for camera-video's AudioSpec as AudioSettingsDefaultResolver reads it: e channel count, d sample rate
// range, g the "unspecified" sample rate range.
package P;

import android.util.Range;

public class a_2 {
    public static final Range g = new Range(0, Integer.MAX_VALUE);
    public int e;
    public Range d;
}
