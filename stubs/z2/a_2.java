// Stands in for camera-video's package-private AudioConfigUtil (y0 resolveAudioSource, z0 resolveAudioSourceFormat,
// D0 selectSampleRateOrNearestSupported), handing on to the platform's AudioRecord.
package z2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Range;

public final class a_2 {
    /**
     * Always CAMCORDER here, and z0 always 16-bit PCM, whereas CameraX uses the spec's own source
     * and format unless they are set to auto.
     */
    public static int y0(P.a_2 spec) {
        return MediaRecorder.AudioSource.CAMCORDER;
    }

    public static int z0(P.a_2 spec) {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    public static int D0(Range range, int channelCount, int format, Integer initial) {
        int channels = channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        for (int rate : new int[]{initial, 48000, 44100, 22050, 16000, 11025, 8000}) {
            if (range.contains(rate) && AudioRecord.getMinBufferSize(rate, channels, format) > 0) {
                return rate;
            }
        }
        return 44100;
    }
}
