// Stands in for the interface of the library ConstraintLayout subclass copied in AbstractConstraintView (nothing is called on it).
package app.viewsupport;

public interface LayoutContract {
}
