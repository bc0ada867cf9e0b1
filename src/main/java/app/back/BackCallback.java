/*
 * Handles the system back press in three ways chosen by kind, casting activity to the type that
 * kind expects. The editor shows its exit dialog, the tab host steps the visible tab's WebView
 * back or finishes, and a page activity goes back or finishes.
 */
package app.back;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import app.imagesaver.WebPageFragment;
import com.drarania.harmonicahome.recording.RecordingEditorActivity;
import com.drarania.harmonicahome.root.MainActivity;
import com.drarania.harmonicahome.web.WebPageActivity;
import com.drarania.harmonicahome.web.WebPane;

/**
 * Back handling: 1 the editor's exit dialog, 2 the tab host (history of the visible tab, then
 * finish), 3 a web page activity (goBackOrFinish).
 */
public final class BackCallback extends OnBackPressedCallback {
    public final Object activity;
    public final int kind;

    public BackCallback(Object activity, int kind) {
        // Enabled from construction, so the callback takes every back press while it is
        // registered.
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 1:
                RecordingEditorActivity.showExitDialog((RecordingEditorActivity) this.activity);
                return;
            case 2: {
                MainActivity host = (MainActivity) this.activity;
                // The visible tab walks its own history back first; without history the app is left.
                Fragment tab = host.initialTabIndex < host.tabFragments.size() ? host.tabFragments.get(host.initialTabIndex) : null;
                WebView webView = null;
                // A tab that is not a WebPageFragment, or whose binding is null, has no WebView,
                // so back finishes the host.
                if (tab instanceof WebPageFragment && ((WebPageFragment) tab).binding != null) {
                    webView = ((WebPane) ((WebPageFragment) tab).binding.target).webView;
                }
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    host.finish();
                }
                return;
            }
            // Any kind other than 1 or 2 lands here.
            default:
                ((WebPageActivity) this.activity).goBackOrFinish();
        }
    }
}
