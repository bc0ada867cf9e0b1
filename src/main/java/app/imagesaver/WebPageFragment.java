package app.imagesaver;

import app.media.DispatchHolder;

import M0.A_2;
import M0.E_2;

import app.bridge.WebBridge;
import app.config.AppLinks;
import app.config.AppSettings;
import util.Closeables;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drarania.harmonicahome.root.MainActivity;
import com.drarania.harmonicahome.web.WebPageActivity;
import com.drarania.harmonicahome.web.WebPane;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hosts a single WebPane and acts as its delegate.
 */
public final class WebPageFragment extends A_2 implements WebChromeCallbacks {
    public DispatchHolder binding;
    public boolean pageAppeared;

    @Override
    public final View A(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View rootView = layoutInflater.inflate(2131427374, viewGroup, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            WebPane webPane = (WebPane) rootView;
            binding = new DispatchHolder(webPane, webPane, 23);
            WebPane fragment = webPane;
            Uri initialUrl = getInitialUrl();
            // delegate and initialUrl must be set before setupWebView and loadUri, because the
            // client callbacks read both and throw if either is unset.
            fragment.delegate = this;
            fragment.initialUrl = initialUrl;
            fragment.setupWebView();
            fragment.loadUri(initialUrl);
            return webPane;
        }
    }

    @Override
    public final void H() {
        q0 = true;
        DispatchHolder binding = this.binding;
        if (binding != null) {
            WebPane pane = (WebPane) binding.view;
            if (pane != null) {
                WebView webView = pane.webView;
                if (webView != null) {
                    webView.onResume();
                }
            }
        }
        emitPageAppear();
    }

    /**
     * Cookies are flushed on pause so they reach persistent storage even if the process is killed
     * in the background.
     */
    @Override
    public final void G() {
        DispatchHolder binding = this.binding;
        if (binding != null) {
            WebPane pane = (WebPane) binding.view;
            if (pane != null) {
                WebView webView = pane.webView;
                if (webView != null) {
                    webView.onPause();
                }
                CookieManager.getInstance().flush();
            }
        }
        q0 = true;
    }

    /**
     * Hiding and showing mirror pause and resume, including the cookie flush and the appear event.
     */
    @Override
    public final void F(boolean hidden) {
        if (hidden) {
            DispatchHolder binding = this.binding;
            if (binding != null) {
                WebPane pane = (WebPane) binding.view;
                if (pane != null) {
                    WebView webView = pane.webView;
                    if (webView != null) {
                        webView.onPause();
                    }
                    CookieManager.getInstance().flush();
                }
            }
        } else {
            DispatchHolder binding = this.binding;
            if (binding != null) {
                WebPane pane = (WebPane) binding.view;
                if (pane != null) {
                    WebView webView = pane.webView;
                    if (webView != null) {
                        webView.onResume();
                    }
                }
            }
            emitPageAppear();
        }
    }

    /**
     * After release the binding is null, so every later lifecycle or delegate call here does
     * nothing to the pane.
     */
    @Override
    public final void C() {
        DispatchHolder binding = this.binding;
        if (binding != null) {
            WebPane pane = (WebPane) binding.view;
            if (pane != null) {
                pane.release();
            }
        }
        this.binding = null;
        q0 = true;
    }

    // The first appearance is not reported to the page, only later ones
    public final void emitPageAppear() {
        if (u()) {
            return;
        }
        // The flag is set even when no bridge exists, so the first call never reaches the page.
        if (pageAppeared) {
            DispatchHolder binding = this.binding;
            if (binding != null) {
                WebPane pane = (WebPane) binding.view;
                if (pane != null) {
                    WebBridge bridge = pane.jsBridge;
                    if (bridge != null) {
                        bridge.callJs("__KQHomeEmit", g2.h.n0("pageAppear", null));
                    }
                }
            }
        }
        pageAppeared = true;
    }

    /**
     * With debug_home, "/score" is taken on the override URI, or on currentUri when no override is
     * set. Otherwise the "url" argument is parsed. Having no arguments at all throws.
     */
    public final Uri getInitialUrl() {
        Uri uri;
        BaseBundle arguments = this.R;
        if (arguments != null) {
            if (arguments.getBoolean("debug_home")) {
                Uri baseUrl = AppLinks.baseUri;
                SharedPreferences sharedPreferences = AppSettings.prefs;
                Uri scoreSource = AppSettings.overrideUri;
                if (scoreSource == null) scoreSource = AppLinks.currentUri;
                uri = AppLinks.withPath("/score", scoreSource);
            } else {
                BaseBundle arguments2 = R;
                if (arguments2 != null) {
                    Uri parsed = Uri.parse(arguments2.getString("url"));
                    Intrinsics.checkNotNullExpressionValue(parsed, "parse(...)");
                    uri = parsed;
                } else {
                    throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
                }
            }
            return uri;
        }
        throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
    }

    /**
     * The path is opened relative to the pane's current URI, or to the initial URL once the view
     * is gone.
     */
    @Override
    public final void onReceivedTitle(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        int none = WebPageActivity.NONE;
        Context context = P();
        DispatchHolder binding = this.binding;
        WebPane pane;
        Uri currentUri;
        if (binding != null && (pane = (WebPane) binding.view) != null) {
            currentUri = pane.getCurrentUri();
        } else {
            currentUri = getInitialUrl();
        }
        Closeables.openPage(context, path, currentUri);
    }

    /**
     * The tab is selected only when hosted by MainActivity; otherwise the call is ignored.
     */
    @Override
    public final void setProgress(int tab) {
        E_2 owner = this.g0;
        MainActivity mainActivity = null;
        g.i host = owner != null ? (g.i) owner.T : null;
        if (host instanceof MainActivity) {
            mainActivity = (MainActivity) host;
        }
        if (mainActivity != null) {
            mainActivity.selectTab(tab);
        }
    }

    /**
     * Always true, so the client's practice-path redirect depends only on the two paths.
     */
    @Override
    public final boolean isLoading() {
        return true;
    }

    @Override
    public final void onHideCustomView() {
    }

    /**
     * Entering full screen hides the bottom navigation, and leaving it shows the navigation again.
     * This throws if the activity's binding is not yet set.
     */
    @Override
    public final void setKeepScreenOn(boolean fullScreen) {
        DispatchHolder binding = this.binding;
        if (binding != null) {
            WebPane pane = (WebPane) binding.view;
            if (pane != null) {
                pane.setWebFullScreenFlag(fullScreen);
            }
        }
        E_2 owner = this.g0;
        g.i host = owner == null ? null : (g.i) owner.T;
        MainActivity hostActivity = host instanceof MainActivity ? (MainActivity) host : null;
        if (hostActivity != null) {
            boolean visible = !fullScreen;
            DispatchHolder binding2 = hostActivity.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            ((BottomNavigationView) binding2.view).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onPageUrlChanged(String url) {
    }
}
