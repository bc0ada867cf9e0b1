// Stands in for androidx.core.util.Supplier.
package y;

public interface J_2 {
    Object get();
}
