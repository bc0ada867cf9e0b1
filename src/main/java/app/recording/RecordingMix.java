/*
 * Mutable mix settings shared with EffectChain, which reads performance, effect and strength on
 * every sample, so edits take effect immediately. sanitize brings values into range, copyOf gives
 * an independent snapshot, and equality and hashing cover all five fields.
 */
package app.recording;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class RecordingMix {
    public float performance;
    public float accompaniment;
    public String effect;
    public float strength;
    public double offsetMs;

    public RecordingMix() {
        // These defaults match the fallbacks sanitize uses for non-finite values.
        this(1f, .35f, "original", .3f, 0.);
    }

    public RecordingMix(float performance, float accompaniment, String effect, float strength, double offsetMs) {
        this.performance = performance;
        this.accompaniment = accompaniment;
        this.effect = effect;
        this.strength = strength;
        this.offsetMs = offsetMs;
    }

    public static RecordingMix copyOf(RecordingMix mix) {
        // Builds a new object, so edits to the copy don't reach a chain holding the original.
        return new RecordingMix(mix.performance, mix.accompaniment, mix.effect, mix.strength, mix.offsetMs);
    }

    // Replaces non-finite values with defaults, clamps the rest and falls back to "original" for unknown effects
    public final void sanitize() {
        // E.g. performance 2.0 becomes 1.5, NaN becomes 1, and offsetMs 450 becomes 300.
        performance = Float.isFinite(performance) ? RangesKt.coerceIn(performance, 0, 1.5f) : 1f;
        accompaniment = Float.isFinite(accompaniment) ? RangesKt.coerceIn(accompaniment, 0, 1) : .35f;
        strength = Float.isFinite(strength) ? RangesKt.coerceIn(strength, 0, 1) : .3f;
        offsetMs = Double.isFinite(offsetMs) ? RangesKt.coerceIn(offsetMs, -300, 300) : 0;
        // Matching is exact, so a differently cased name or null becomes original.
        if (!CollectionsKt.listOf(new String[]{"original", "bright", "warm", "stage"}).contains(effect)) effect = "original";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecordingMix)) {
            return false;
        }
        RecordingMix other = (RecordingMix) o;
        // Float.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, which matches
        // Float.hashCode.
        if (Float.compare(performance, other.performance) != 0) {
            return false;
        }
        if (Float.compare(accompaniment, other.accompaniment) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(effect, other.effect)) {
            return false;
        }
        if (Float.compare(strength, other.strength) != 0) {
            return false;
        }
        return Double.compare(offsetMs, other.offsetMs) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(performance) * 31;
        result = (Float.hashCode(accompaniment) + result) * 31;
        // A null effect makes this throw NullPointerException; sanitize turns null into original.
        result = (effect.hashCode() + result) * 31;
        result = (Float.hashCode(strength) + result) * 31;
        return Double.hashCode(offsetMs) + result;
    }

    @Override
    public final String toString() {
        return "RecordingMix(performance=" + performance + ", accompaniment=" + accompaniment + ", effect=" + effect
                + ", strength=" + strength + ", offsetMs=" + offsetMs + ")";
    }
}
