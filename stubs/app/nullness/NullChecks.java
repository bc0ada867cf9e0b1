// Stands in for kotlin.jvm.internal.Intrinsics (checkParameter = checkNotNullParameter,
// checkValue = checkNotNullExpressionValue), to which it hands on.
package app.nullness;

import kotlin.jvm.internal.Intrinsics;

public final class NullChecks {
    private NullChecks() {
    }

    public static void checkParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
