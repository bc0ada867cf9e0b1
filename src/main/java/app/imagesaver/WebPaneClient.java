/*
 * WebViewClient whose behaviour is fixed by the constructor used: (WebPane, Context) gives mode 1
 * for the pane's own WebView, and (Context, WebPane) gives mode 0 for popup windows. Mode 0
 * customizes only shouldOverrideUrlLoading and cancels every navigation, sending it to an external
 * opener or to the pane's delegate as a path. Mode 1 injects a script at page start, routes
 * navigations through NavigationRules, fades the loading overlay, shows the error panel on
 * main-frame failure, rebuilds the WebView after a renderer loss, blocks plain-http requests
 * outside the configured origins and redirects practice-path pages. Many steps read pane.delegate
 * or pane.initialUrl and throw while either is unset.
 */
package app.imagesaver;

import kotlin.NoWhenBranchMatchedException;

import app.config.AppLinks;
import app.config.AppSettings;
import app.recording.CaptureRunnable;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drarania.harmonicahome.web.WebPane;

import app.session.SessionStore;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayInputStream;

public final class WebPaneClient extends WebViewClient {

    // 0: client of a popup window opened by the page, 1: client of the pane's own page
    public final int mode;
    public final WebPane pane;
    public final Context context;

    /**
     * Argument order alone selects the mode; swapping the arguments yields the popup client.
     */
    public WebPaneClient(WebPane pane, Context context) {
        mode = 1;
        this.pane = pane;
        this.context = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mode != 1) {
            super.onPageStarted(view, url, favicon);
            return;
        }
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // Skipped when the pane reports the script as already injected at document start, so it is
        // not added twice.
        if (!pane.documentStartInjected) {
            view.evaluateJavascript((String) OriginAllowlist.injectedScript.getValue(), null);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // In a popup an Allowed URL opens externally; every other decision is passed to the
        // delegate as path plus query. Example: ".../a/b?x=1" gives "/a/b?x=1", and ".../a/b"
        // gives "/a/b".
        if (mode == 0) {
            Intrinsics.checkNotNullParameter(view, "v");
            Intrinsics.checkNotNullParameter(request, "request");
            Uri url = request.getUrl();
            if (NavigationRules.decide(url).equals(AllowedDecision.INSTANCE)) {
                SessionStore.openExternal(context, url);
            } else {
                WebChromeCallbacks delegate = pane.delegate;
                String query = null;
                if (delegate == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("host");
                    throw null;
                }
                String encodedPath = url.getEncodedPath();
                if (encodedPath == null) {
                    encodedPath = "";
                }
                String encodedQuery = url.getEncodedQuery();
                if (encodedQuery != null) {
                    query = "?".concat(encodedQuery);
                }
                delegate.onReceivedTitle(encodedPath.concat(query != null ? query : ""));
            }
            // Posted to the pane, so it runs after this callback returns; returning true keeps the
            // popup from loading anything.
            pane.post(new CaptureRunnable(6, view));
            return true;
        }
        // Noop lets WebView load the URL (false); Blocked reports its reason to the pane and
        // Allowed opens externally, both cancelling the load. Any other UrlDecision type throws
        // NoWhenBranchMatchedException.
        boolean handled = true;
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Uri url = request.getUrl();
        UrlDecision decision = NavigationRules.decide(url);
        if (decision.equals(NoopDecision.INSTANCE)) {
            handled = false;
        } else if (decision instanceof BlockedDecision) {
            ((WebPane) pane).onNavigationBlocked(
                    ((BlockedDecision) decision).reason);
        } else if (decision.equals(AllowedDecision.INSTANCE)) {
            SessionStore.openExternal(context, url);
        } else {
            throw new NoWhenBranchMatchedException();
        }

        return handled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mode != 1) {
            super.onPageFinished(view, url);
            return;
        }
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        WebPane pane = this.pane;
        // Fades only when no main-frame error was recorded and the overlay is visible (0), over
        // 200 ms, then runs the end action.
        if (!pane.pageFailed && ((FrameLayout) pane.binding.loadingOverlay).getVisibility() == 0) {
            ((FrameLayout) pane.binding.loadingOverlay).animate().alpha(0f).setDuration(200L)
                    .withEndAction(new CaptureRunnable(5, pane)).start();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (mode != 1) {
            super.onReceivedError(view, request, error);
            return;
        }
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(error, "error");
        // Subresource failures are ignored; only the main document switches the pane to the error
        // panel.
        if (request.isForMainFrame()) {
            Uri url = request.getUrl();
            int errorCode = error.getErrorCode();
            Log.w("WebPane", "主文档加载失败: " + url + " (" + errorCode + ")");
            WebPane pane = this.pane;
            // The overlay is hidden (8) and its alpha reset to 1, so it is opaque again the next
            // time it is shown after a fade.
            pane.pageFailed = true;
            ((FrameLayout) pane.binding.loadingOverlay).setVisibility(8);
            ((FrameLayout) pane.binding.loadingOverlay).setAlpha(1f);
            ((LinearLayout) pane.binding.errorPanel).setVisibility(0);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (mode != 1) {
            return super.onRenderProcessGone(view, detail);
        }
        Intrinsics.checkNotNullParameter(view, "view");
        // didCrash exists only from API 26, so older devices always log false.
        Log.w("WebPane", "渲染进程没了（崩溃=" + (Build.VERSION.SDK_INT >= 26 && detail != null && detail.didCrash()) + "），重建 WebView");

        Uri url;
        // Any failure reading the dead view's URL falls back to the pane's start URL.
        try {
            String urlString = view.getUrl();
            url = urlString != null ? Uri.parse(urlString) : null;
        } catch (Throwable th) {
            url = null;
        }

        WebPane pane = this.pane;
        if (url == null) {
            url = pane.initialUrl;
            if (url == null) {
                Intrinsics.throwUninitializedPropertyAccessException("initialUrl");
                throw null;
            }
        }
        // Old view released, new one set up, then the remembered URL reloaded; returning true
        // tells WebView the app handled the loss instead of letting the process be killed.
        pane.release();
        pane.setupWebView();
        pane.loadUri(url);
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (mode != 1) {
            return super.shouldInterceptRequest(view, request);
        }
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        // Non-http schemes, https included, pass through untouched; null means WebView loads the
        // request normally.
        if (!Intrinsics.areEqual(request.getUrl().getScheme(), "http")) {
            return null;
        }
        // Plain http is only let through to the configured hosts
        SharedPreferences prefs = AppSettings.prefs;
        Uri requestUri = request.getUrl();
        Intrinsics.checkNotNullExpressionValue(requestUri, "getUrl(...)");
        Uri overrideUri = AppSettings.url;
        if (overrideUri != null && AppSettings.sameOrigin(requestUri, overrideUri)) {
            return null;
        }
        Uri baseUri = AppLinks.baseUri;
        // Plain http is also allowed when AppLinks.currentUri is itself http and same origin;
        // otherwise an empty 403 "Blocked" response is returned. Example: an http request to
        // another host while currentUri is https gets the 403.
        return Intrinsics.areEqual(AppLinks.currentUri.getScheme(), "http") && AppSettings.sameOrigin(requestUri, AppLinks.currentUri) ? null : new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (mode != 1) {
            super.doUpdateVisitedHistory(view, url, isReload);
            return;
        }
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Uri pageUri;
        try {
            pageUri = Uri.parse(url);
        } catch (Throwable th) {
            pageUri = null;
        }
        if (pageUri == null) {
            return;
        }
        WebPane pane = this.pane;
        UrlDecision decision = NavigationRules.decide(pageUri);
        if (decision instanceof BlockedDecision) {
            pane.onNavigationBlocked(
                    ((BlockedDecision) decision).reason);
            return;
        }
        if (pane.webFullScreen) {
            WebChromeCallbacks delegate = pane.delegate;
            if (delegate == null) {
                Intrinsics.throwUninitializedPropertyAccessException("host");
                throw null;
            }
            delegate.setKeepScreenOn(false);
        }
        WebChromeCallbacks urlDelegate = pane.delegate;
        if (urlDelegate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("host");
            throw null;
        }
        String pageUrl = pageUri.toString();
        Intrinsics.checkNotNullExpressionValue(pageUrl, "toString(...)");
        urlDelegate.onPageUrlChanged(pageUrl);
        WebChromeCallbacks loadingDelegate = pane.delegate;
        if (loadingDelegate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("host");
            throw null;
        }
        // Redirects only when the page is on a practice path but the pane did not start on one.
        if (loadingDelegate.isLoading() && NavigationRules.isPracticePath(pageUri)) {
            Uri initialUrl = pane.initialUrl;
            if (initialUrl == null) {
                Intrinsics.throwUninitializedPropertyAccessException("initialUrl");
                throw null;
            }
            if (!NavigationRules.isPracticePath(initialUrl)) {
                String encodedPath = pageUri.getEncodedPath();
                if (encodedPath == null) {
                    encodedPath = "";
                }
                String encodedQuery = pageUri.getEncodedQuery();
                String query = (encodedQuery != null ? "?" + encodedQuery : null);
                String path = encodedPath.concat(query != null ? query : "");
                WebView webView = pane.webView;
                // Goes back when history exists, else reloads the start URL; the practice path
                // (for example "/x/y?z=1") is then opened through onReceivedTitle.
                if (webView == null || !webView.canGoBack()) {
                    Uri startUrl = pane.initialUrl;
                    if (startUrl == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("initialUrl");
                        throw null;
                    }
                    pane.loadUri(startUrl);
                } else {
                    webView.goBack();
                }
                WebChromeCallbacks titleDelegate = pane.delegate;
                if (titleDelegate == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("host");
                    throw null;
                }
                titleDelegate.onReceivedTitle(path);
            }
        }
    }

    /**
     * Popup client; its only custom method is shouldOverrideUrlLoading, the rest defer to super.
     */
    public WebPaneClient(Context context, WebPane pane) {
        mode = 0;
        this.context = context;
        this.pane = pane;
    }
}
