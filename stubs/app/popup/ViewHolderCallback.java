// Stands in for androidx.appcompat.widget.MenuItemHoverListener.onItemHoverExit (CascadingMenuPopup's).
package app.popup;

import app.menu.MenuCallback;
import app.menu.MenuEntry;

public interface ViewHolderCallback {
    void removeMenuCallbacks(MenuEntry menu, MenuCallback item);
}
