// Stands in for androidx.appcompat.view.menu.MenuPresenter.Callback (onMenuModeChange = onCloseMenu,
// onSubMenuRequested = onOpenSubMenu).
package app.menu;

public interface MenuListener {
    void onMenuModeChange(MenuEntry menu, boolean allMenusAreClosing);

    boolean onSubMenuRequested(MenuEntry subMenu);
}
