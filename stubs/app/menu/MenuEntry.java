// Stands in for androidx.appcompat.view.menu.MenuBuilder, which it extends.
package app.menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

public class MenuEntry extends MenuBuilder {
    public MenuEntry(Context context) {
        super(context);
    }
}
