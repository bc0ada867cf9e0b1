package app.media;

import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.drarania.harmonicahome.web.WebPane;

/** View binding of the web page activity layout: the toolbar above one WebPane. */
public final class WebPageBinding {
    public final LinearLayout root;
    public final WebPane pane;
    public final MaterialToolbar toolbar;

    public WebPageBinding(LinearLayout root, WebPane pane, MaterialToolbar toolbar) {
        this.root = root;
        this.pane = pane;
        this.toolbar = toolbar;
    }
}
