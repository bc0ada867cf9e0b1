// Stands in for R8's unboxed-enum ordinal: an enum kept as an int holds ordinal + 1.
package support;

public final class Enums {
    public static int ordinal(int value) {
        return value - 1;
    }
}
