/*
 * Holds four views found by whoever builds it and does no lookup itself. The fields are final, so
 * a binding keeps the same views for its whole life.
 */
package app.ui;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** View binding of a WebPane's layout: web container, loading overlay and error panel. */
public final class ActionCall {
    public final Button btnBackHome;
    public final LinearLayout errorPanel;
    public final FrameLayout loadingOverlay;
    public final FrameLayout webContainer;

    public ActionCall(Button btnBackHome, LinearLayout errorPanel, FrameLayout loadingOverlay, FrameLayout webContainer) {
        this.btnBackHome = btnBackHome;
        this.errorPanel = errorPanel;
        this.loadingOverlay = loadingOverlay;
        this.webContainer = webContainer;
    }
}
