package app.bridge;

import android.net.Uri;
import android.webkit.WebView;

import app.config.AppSettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Returns the bridge's title while its WebView shows the /mine page of the
 * base address and the bridge is not paused. Returns null when the view is
 * gone, the bridge is paused, or another page is shown.
 */
public final class MineTitleProvider extends Lambda implements Function0 {

    /** Bridge whose view, state and title are read. */
    public final WebBridge bridge;

    /** Address the current page has to match. */
    public final Uri baseUri;

    public MineTitleProvider(WebBridge webBridge, Uri uri) {
        super(0);
        this.bridge = webBridge;
        this.baseUri = uri;
    }

    @Override
    public final Object invoke() {
        Uri uri;
        WebBridge webBridge = this.bridge;
        // The view is held weakly and may be gone. A null view or a null URL both end in a null
        // title.
        WebView view = (WebView) webBridge.viewRef.get();
        boolean onMinePage = false;
        String currentUrlText = view != null ? view.getUrl() : null;
        if (currentUrlText != null) {
            Uri parsed = Uri.parse(currentUrlText);
            uri = parsed;
        } else {
            uri = null;
        }
        // The origin is checked before the path. A paused bridge or a missing base address gives
        // null even on the /mine page.
        if (!webBridge.paused && uri != null && this.baseUri != null && AppSettings.sameOrigin(uri, this.baseUri)) {
            String path = uri.getPath();
            // Only the path is compared, so a query string or fragment does not stop a match.
            if (Intrinsics.areEqual(path, "/mine")) {
                onMinePage = true;
            }
        }
        if (onMinePage) {
            return webBridge.title;
        }
        return null;
    }
}
