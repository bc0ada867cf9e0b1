// Stands in for androidx.appcompat.widget.MenuItemHoverListener.onItemHoverEnter (CascadingMenuPopup's).
package app.popup;

import app.menu.MenuCallback;
import app.menu.MenuEntry;

public interface PresenterCallbacks {
    void dispatchMenuDelayed(MenuEntry menu, MenuCallback item);
}
