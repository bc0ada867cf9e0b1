// Stands in for androidx.appcompat.widget.ActionMenuView's package-private fields k0 (mMenuBuilderCallback)
// and p0 (mOnMenuItemClickListener); the view itself is the real one.
package app.menu;

import android.content.Context;

import app.popup.MenuPresenterCallback;

public class ActionMenuView extends androidx.appcompat.widget.ActionMenuView {
    public MenuViewCallback k0;
    public MenuPresenterCallback p0;

    public ActionMenuView(Context context) {
        super(context);
    }
}
