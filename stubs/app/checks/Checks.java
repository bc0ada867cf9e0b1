// Stands in for androidx.core.util.Preconditions.checkArgument (arguments in the other order), to which it hands on.
package app.checks;

import androidx.core.util.Preconditions;

public final class Checks {
    private Checks() {
    }

    public static void checkArgument(String message, boolean condition) {
        Preconditions.checkArgument(condition, message);
    }
}
