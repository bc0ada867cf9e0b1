/*
 * Wraps one ActionCall as a success value whose equality, hash and text form depend only on that
 * call.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

/**
 * Successful outcome that carries the message.
 */
public final class OkResult {
    public final ActionCall message;

    public OkResult(ActionCall message) {
        this.message = message;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof OkResult)) return false;
        OkResult result2 = (OkResult) other;
        if (!Intrinsics.areEqual(message, result2.message)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The message must be non-null here, or hashing throws a NullPointerException.
        return message.hashCode();
    }

    @Override
    public final String toString() {
        return "Ok(message=" + message + ")";
    }
}
