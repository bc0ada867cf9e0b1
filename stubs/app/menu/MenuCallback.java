// Stands in for the item handed to androidx.appcompat.widget.MenuItemHoverListener.
package app.menu;

public interface MenuCallback {
}
