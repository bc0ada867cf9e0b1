/*
 * Holds an optional call id and an action name as a value with field-wise equality, hashing and
 * text form.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

/**
 * Outcome for a message whose action is not recognised, with its optional id.
 */
public final class UnknownActionResult {
    public final Integer id;
    public final String action;

    public UnknownActionResult(Integer id, String action) {
        this.id = id;
        this.action = action;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UnknownActionResult)) return false;
        UnknownActionResult result2 = (UnknownActionResult) other;
        if (!Intrinsics.areEqual(id, result2.id)) return false;
        if (!Intrinsics.areEqual(action, result2.action)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        Integer a = id;
        // Adds the id's hash times 31 to the action's hash, with a null id counting as 0; for
        // example, id 2 with action "x" gives 62 + 120 = 182.
        return action.hashCode() + ((a == null ? 0 : a.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "UnknownAction(id=" + id + ", action=" + action + ")";
    }
}
