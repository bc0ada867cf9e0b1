// Stands in for kotlin.collections.CollectionsKt.throwIndexOverflow(), to which it hands on.
package app.collections;

import kotlin.collections.CollectionsKt;

public final class Iterables {
    private Iterables() {
    }

    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }
}
