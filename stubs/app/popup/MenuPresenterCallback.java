// Stands in for androidx.appcompat.widget.ActionMenuView.OnMenuItemClickListener.
package app.popup;

public interface MenuPresenterCallback {
}
