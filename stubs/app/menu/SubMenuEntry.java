// Stands in for androidx.appcompat.view.menu.SubMenuBuilder (parentMenu = mParentMenu, menuItem.id = its item's id).
package app.menu;

import android.content.Context;

public class SubMenuEntry extends MenuEntry {
    public MenuEntry parentMenu;
    public Item menuItem;

    public SubMenuEntry(Context context, MenuEntry parentMenu, Item menuItem) {
        super(context);
        this.parentMenu = parentMenu;
        this.menuItem = menuItem;
    }

    /** The sub-menu's item. */
    public static final class Item {
        public final int id;

        public Item(int id) {
            this.id = id;
        }
    }
}
