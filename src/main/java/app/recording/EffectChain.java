/*
 * Applies a per-sample voice effect chosen by a shared RecordingMix that is read on every call,
 * keeping a smoothed envelope and a circular delay line of dry samples.
 */
package app.recording;

public final class EffectChain {
    public final RecordingMix settings;
    // Ring buffer of recent dry samples, read back by the "stage" taps
    public final float[] delay = new float[9361];

    public int writePos;
    public float envelope;

    public EffectChain(RecordingMix settings) {
        this.settings = settings;
    }

    public final float process(float dry) {
        // Moves the envelope 8.5% of the way toward the input on each sample; bright adds the
        // sample's distance from it and warm subtracts that distance.
        envelope += (dry - envelope) * 0.085f;

        float wet;
        switch (settings.effect) {
            case "bright":
                wet = dry + (dry - envelope) * settings.strength * 0.45f;
                break;
            case "warm":
                wet = dry + (envelope - dry) * settings.strength * 0.55f;
                break;
            case "stage":
                // three delayed taps, scaled together by the strength
                wet = dry + (0.4f * read(2113) + 0.24f * read(4817) + 0.14f * read(9359)) * settings.strength;
                break;
            default:
                wet = dry;
                break;
        }

        // The dry sample is stored after the taps are read, so read(offset) returns the sample
        // from offset calls earlier; e.g. writePos 0 with offset 2113 reads index 7248.
        delay[writePos] = dry;
        writePos = (writePos + 1) % delay.length;
        return wet * settings.performance;
    }

    private float read(int offset) {
        return delay[(writePos + delay.length - offset) % delay.length];
    }
}
