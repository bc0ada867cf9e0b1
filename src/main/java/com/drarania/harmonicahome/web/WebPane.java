/*
 * Wraps one WebView together with a loading overlay, an error panel with a back-home button, and
 * the clients that drive them. The constructor only inflates the layout and creates the
 * WebViewClient and WebChromeClient. A caller must then set delegate and initialUrl, call
 * setupWebView, and only after that call loadUri. setupWebView configures settings, the user
 * agent, cookies, user-script injection and the "KQHomeNative" bridge, then attaches the view.
 * release tears down the bridge and the WebView, after which loadUri only updates the overlay
 * views.
 */
package com.drarania.harmonicahome.web;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drarania.harmonicahome.R;

import app.bridge.HomeEventBus;
import app.bridge.WebBridge;
import app.cleanup.BridgeCleanup;
import app.ui.ClickListener;
import kotlin.collections.CollectionsKt;
import app.config.AppLinks;
import app.host.HostActivity;
import app.imagesaver.OriginAllowlist;
import app.imagesaver.WebChromeCallbacks;
import app.imagesaver.WebPaneChromeClient;
import app.imagesaver.WebPaneClient;
import androidx.appcompat.app.AlertDialog;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import app.tasks.RecordingListTask;
import kotlin.text.StringsKt;
import app.ui.ActionCall;

import kotlin.jvm.internal.Intrinsics;

/**
 * A view hosting one WebView with a loading overlay and an error panel; the WebView is created
 * by {@link #setupWebView()} once the host and the initial address are set.
 */
public final class WebPane extends FrameLayout {
    public static final int NONE = 0;
    /**
     * Holds the back-home button, error panel, loading overlay and web container.
     */
    public final ActionCall binding;
    public final WebPaneClient webViewClient;
    public final WebPaneChromeClient webChromeClient;
    /**
     * Must be set before setupWebView, which throws otherwise.
     */
    public WebChromeCallbacks delegate;
    /**
     * Start address: reloaded when a blocked navigation has no history, and used by getCurrentUri
     * as a fallback. Reading it before it is set throws.
     */
    public Uri initialUrl;
    /**
     * Null before setupWebView and after release, so each use checks it.
     */
    public WebView webView;
    public WebBridge jsBridge;
    /**
     * Reset to false by each loadUri.
     */
    public boolean pageFailed;
    /**
     * True only when addDocumentStartJavaScript succeeded; false means the scripts must be loaded
     * when each page starts instead.
     */
    public boolean documentStartInjected;
    public boolean webFullScreen;

    public WebPane(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        LayoutInflater.from(context).inflate(2131427438, this);
        int i = R.id.btn_back_home;
        Button button = (Button) findViewById(R.id.btn_back_home);
        if (button != null) {
            i = R.id.error_panel;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.error_panel);
            if (linearLayout != null) {
                i = R.id.loading_overlay;
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.loading_overlay);
                if (frameLayout != null) {
                    i = R.id.web_container;
                    FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.web_container);
                    if (frameLayout2 != null) {
                        this.binding = new ActionCall(button, linearLayout, frameLayout, frameLayout2);
                        button.setOnClickListener(new ClickListener(8, this));
                        // Both clients are created once per pane and given to the WebView that
                        // setupWebView builds.
                        this.webViewClient = new WebPaneClient(this, context);
                        this.webChromeClient = new WebPaneChromeClient(context, this);
                        return;
                    }
                }
            }
        }
        String concat = "Missing required view with ID: ".concat(getResources().getResourceName(i));
        throw new NullPointerException(concat);
    }

    /** Called when the navigation policy blocks a URL: steps back (or reloads the start page) and shows a notice. */
    public final void onNavigationBlocked(String url) {
        Log.i("WebPane", "NavigationPolicy 拦下: " + url);
        WebView webView = this.webView;
        // Returns to the previous history entry, or reloads the start page when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            Uri uri = this.initialUrl;
            if (uri == null) {
                Intrinsics.throwUninitializedPropertyAccessException("initialUrl");
                throw null;
            }
            loadUri(uri);
        }
        // The notice is shown after the step back or reload has already been started.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(2131755039);
        dialogBuilder.setPositiveButton(2131755168, null);
        dialogBuilder.show();
    }

    public final void setupWebView() {
        WebView webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "getSettings(...)");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        String userAgentString = settings.getUserAgentString();
        Intrinsics.checkNotNullExpressionValue(userAgentString, "getUserAgentString(...)");
        // The marker is appended only when it is absent, so a second setup cannot add it twice.
        // The result is "<default agent> KQHome/<version> (android)".
        if (StringsKt.indexOf(userAgentString, "KQHome/", 0, false) < 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(settings.getUserAgentString());
            sb.append(' ');
            sb.append("KQHome/" + AppLinks.version + " (android)");
            settings.setUserAgentString(sb.toString());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so this call needs the new instance.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // Together with the next setting, this lets pages ask for new windows, which are handled
        // by the chrome client.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Text zoom stays at 100 percent no matter what the user's font settings are.
        settings.setTextZoom(100);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(1);
        webView.setOverScrollMode(2);
        webView.setBackgroundColor(-1);
        // Inject the user scripts at document start where supported; otherwise they are loaded in onPageStarted
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            try {
                // The script runs only on origins given by OriginAllowlist.allowedOrigins(). The
                // call throws IllegalArgumentException on an invalid origin rule, which drops to
                // the fallback.
                WebViewCompat.addDocumentStartJavaScript(webView, (String) OriginAllowlist.injectedScript.getValue(), OriginAllowlist.allowedOrigins());
                this.documentStartInjected = true;
            } catch (IllegalArgumentException e) {
                Log.w("UserScripts", "documentStart 注入装载失败，退化到 onPageStarted", e);
                this.documentStartInjected = false;
            }
        } else {
            Log.w("UserScripts", "System WebView 不支持 documentStart 注入，退化到 onPageStarted（会闪一下）");
            this.documentStartInjected = false;
        }
        WebChromeCallbacks webChromeCallbacks = this.delegate;
        if (webChromeCallbacks == null) {
            Intrinsics.throwUninitializedPropertyAccessException("host");
            throw null;
        }
        // The bridge is built only after the delegate check, so it always receives a host.
        WebBridge webBridge = new WebBridge(webView, webChromeCallbacks);
        // release removes the interface under this same name.
        webView.addJavascriptInterface(webBridge, "KQHomeNative");
        this.jsBridge = webBridge;
        webView.setWebViewClient(this.webViewClient);
        webView.setWebChromeClient(this.webChromeClient);
        ((FrameLayout) this.binding.webContainer).addView(webView, new FrameLayout.LayoutParams(-1, -1));
        // Assigned last, so webView stays null until it is fully configured and attached.
        this.webView = webView;
    }

    /**
     * Returns the WebView's current URL when there is one, else initialUrl; throws if neither is
     * available.
     */
    public final Uri getCurrentUri() {
        Uri parse;
        WebView webView = this.webView;
        String url = webView != null ? webView.getUrl() : null;
        if (url != null) {
            parse = Uri.parse(url);
        } else {
            parse = null;
        }
        if (parse == null) {
            parse = this.initialUrl;
            if (parse == null) {
                Intrinsics.throwUninitializedPropertyAccessException("initialUrl");
                throw null;
            }
        }
        return parse;
    }

    /** Detaches the JavaScript bridge and destroys the WebView. */
    public final void release() {
        WebBridge webBridge = this.jsBridge;
        if (webBridge != null) {
            // The bridge is marked paused and its title cleared before its handlers are removed
            // from the shared bus.
            webBridge.paused = true;
            webBridge.title = null;
            // The shared handler list is locked while every entry tied to this bridge is removed.
            synchronized (HomeEventBus.handlers) {
                CollectionsKt.removeAll(HomeEventBus.handlers, new BridgeCleanup(3, webBridge));
            }
            WebChromeCallbacks webChromeCallbacks = (WebChromeCallbacks) webBridge.hostRef.get();
            // The host is read before the weak references are cleared below, because the posted
            // task runs later. The value is null if the host is already gone.
            HostActivity webViewClient = webChromeCallbacks != null ? webChromeCallbacks.getWebViewClient() : null;
            webBridge.handler.post(new RecordingListTask(webViewClient, 9, webBridge));
            webBridge.hostRef.clear();
            webBridge.viewRef.clear();
        }
        this.jsBridge = null;
        WebView webView = this.webView;
        if (webView != null) {
            ((FrameLayout) this.binding.webContainer).removeView(webView);
            webView.stopLoading();
            webView.removeJavascriptInterface("KQHomeNative");
            webView.destroy();
        }
        // Nulling the field makes later loadUri calls and back checks skip the destroyed view.
        this.webView = null;
    }

    public final void loadUri(Uri url) {
        // Each load starts with the failed flag cleared, the error panel hidden and the overlay
        // shown; this method never hides the overlay.
        this.pageFailed = false;
        ((LinearLayout) this.binding.errorPanel).setVisibility(8);
        ((FrameLayout) this.binding.loadingOverlay).setVisibility(0);
        WebView webView = this.webView;
        if (webView != null) {
            // With no WebView, before setup or after release, only the panel and overlay change.
            webView.loadUrl(url.toString());
        }
    }

    public final void setWebFullScreenFlag(boolean flowable) {
        this.webFullScreen = flowable;
    }

}
