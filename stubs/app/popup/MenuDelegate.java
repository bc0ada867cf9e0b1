// Stands in for androidx.appcompat.widget.ActionMenuPresenter (listener = mCallback, currentMenu = mMenu,
// pendingSubMenu = mOpenSubMenuId; none public).
package app.popup;

import app.menu.MenuEntry;
import app.menu.MenuListener;

public final class MenuDelegate {
    public MenuListener listener;
    public MenuEntry currentMenu;
    public int pendingSubMenu;
}
