// Stands in for androidx.webkit.internal.WebViewProviderFactory (getWebViewFeatures under the shrunk name d).
package e1;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface m_2 {
    StaticsBoundaryInterface getStatics();

    WebViewProviderBoundaryInterface createWebView(WebView webView);

    String[] d();
}
