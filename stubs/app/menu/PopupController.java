// Stands in for androidx.appcompat.view.menu.CascadingMenuPopup (handler = mSubMenuHoverHandler,
// items = mShowingMenus, both package-private).
package app.menu;

import android.os.Handler;

import java.util.ArrayList;

public final class PopupController {
    public final Handler handler;
    public final ArrayList items = new ArrayList();

    public PopupController(Handler handler) {
        this.handler = handler;
    }
}
