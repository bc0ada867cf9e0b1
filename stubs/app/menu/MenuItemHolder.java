// Stands in for androidx.appcompat.view.menu.CascadingMenuPopup.CascadingMenuInfo.
package app.menu;

/**
 * Holds only the menu, unlike CascadingMenuInfo, which also keeps its popup window and position.
 */
public final class MenuItemHolder {
    public final MenuEntry menu;

    public MenuItemHolder(MenuEntry menu) {
        this.menu = menu;
    }
}
