// Stands in for kotlin.jvm.internal.Reflection.getOrCreateKotlinClass (as the ClassReference stand-in o2.b_2).
package o2;

public final class j_2 {
    public static b_2 a(Class jClass) {
        return new b_2(jClass);
    }
}
