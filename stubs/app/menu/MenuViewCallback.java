// Stands in for androidx.appcompat.view.menu.MenuBuilder.Callback (onMenuChanged = onMenuModeChange).
package app.menu;

import android.view.MenuItem;

public interface MenuViewCallback {
    void onMenuChanged(MenuEntry menu);

    boolean onMenuItemSelected(MenuEntry menu, MenuItem item);
}
