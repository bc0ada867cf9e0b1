// Stands in for androidx.lifecycle.Observer (onChanged under the shrunk name g).
package androidx.lifecycle;

public interface C_2 {
    void g(Object value);
}
