// Stands in for kotlin.jvm.internal.ClassReference: a is the Java class (getJClass()), c its private map of
// Kotlin names of built-in types (left empty here: names then fall back to the canonical Java name).
package o2;

import java.util.HashMap;

public final class b_2 {
    public static final HashMap c = new HashMap();
    public final Class a;

    public b_2(Class jClass) {
        this.a = jClass;
    }
}
