// Stands in for camera-video's AudioSettings.Builder (M source, N sample rate, O channel count, P format, m = build);
// hands on to the real builder.
package I0;

import androidx.camera.video.internal.audio.AudioSettings;

public final class w {
    public int M;
    public int N;
    public int O;
    public int P;

    public Object m() {
        return AudioSettings.builder().setAudioSource(M).setCaptureSampleRate(N).setEncodeSampleRate(N)
                .setChannelCount(O).setAudioFormat(P).build();
    }
}
