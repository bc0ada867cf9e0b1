/*
 * Reads the "consent" extra through IntentCompat with an explicit class, so the lookup is typed; a
 * missing extra gives null.
 */
package compat;

import android.content.Intent;

import androidx.core.content.IntentCompat;

/**
 * Typed reads of the extras RecordingService is started with.
 */
public final class IntentExtras {
    private IntentExtras() {
    }

    /** The screen-capture consent Intent handed back by the system prompt, or null. */
    public static Intent getConsent(Intent intent) {
        return IntentCompat.getParcelableExtra(intent, "consent", Intent.class);
    }
}
