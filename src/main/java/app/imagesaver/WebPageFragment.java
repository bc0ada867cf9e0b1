/*
 * Hosts one WebPane in a tab fragment: onCreateView inflates the pane, keeps it in binding, makes
 * this fragment the pane's delegate and loads the URL chosen by getInitialUrl. Lifecycle and
 * show/hide changes are passed on to the pane's WebView as pause or resume, and cookies are
 * flushed whenever the tab stops being visible. onDestroyView releases the pane and nulls binding,
 * which is why every callback re-checks binding before touching the pane. Delegate callbacks open
 * paths through Closeables.openPath, switch tabs on a MainActivity host, and hide that host's
 * bottom navigation while the page is full screen.
 */
package app.imagesaver;

import app.media.DispatchHolder;

import androidx.fragment.app.Fragment;
import app.host.HostActivity;

import app.bridge.WebBridge;
import app.config.AppLinks;
import app.config.AppSettings;
import app.navigation.Closeables;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drarania.harmonicahome.root.MainActivity;
import com.drarania.harmonicahome.web.WebPageActivity;
import com.drarania.harmonicahome.web.WebPane;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class WebPageFragment extends Fragment implements WebChromeCallbacks {
    /**
     * Holds the inflated WebPane as its target; null before onCreateView and after onDestroyView.
     */
    public DispatchHolder binding;
    /**
     * Nothing in this class resets it, so it stays true across view recreation.
     */
    public boolean pageAppeared;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it.
        View rootView = layoutInflater.inflate(2131427374, viewGroup, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            // The layout's root must be a WebPane; any other view type fails this cast.
            WebPane webPane = (WebPane) rootView;
            binding = new DispatchHolder(webPane, webPane, 23);
            WebPane fragment = webPane;
            Uri initialUrl = getInitialUrl();
            // Delegate and initialUrl are set before setupWebView and loadUri because
            // WebPaneClient's callbacks throw an uninitialized-property exception when either is
            // still null.
            fragment.delegate = this;
            fragment.initialUrl = initialUrl;
            fragment.setupWebView();
            fragment.loadUri(initialUrl);
            return webPane;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        DispatchHolder binding = this.binding;
        if (binding != null) {
            WebPane pane = (WebPane) binding.target;
            if (pane != null) {
                WebView webView = pane.webView;
                if (webView != null) {
                    webView.onResume();
                }
            }
        }
        // Runs after the WebView is resumed so the page can act on the event.
        emitPageAppear();
    }

    @Override
    public final void onPause() {
        DispatchHolder binding = this.binding;
        if (binding != null) {
            WebPane pane = (WebPane) binding.target;
            if (pane != null) {
                WebView webView = pane.webView;
                if (webView != null) {
                    webView.onPause();
                }
                // Persists in-memory cookies to storage while the tab is leaving the screen, so a
                // process kill while paused does not lose the session.
                CookieManager.getInstance().flush();
            }
        }
        super.onPause();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Tab switching hides and shows the fragment without pausing it, so this mirrors onPause
        // for hidden and onResume for shown.
        if (hidden) {
            DispatchHolder binding = this.binding;
            if (binding != null) {
                WebPane pane = (WebPane) binding.target;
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
                WebPane pane = (WebPane) binding.target;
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

    @Override
    public final void onDestroyView() {
        DispatchHolder binding = this.binding;
        if (binding != null) {
            WebPane pane = (WebPane) binding.target;
            if (pane != null) {
                // The pane is released before binding is cleared, because binding is the only
                // reference this class keeps to it.
                pane.release();
            }
        }
        this.binding = null;
        super.onDestroyView();
    }

    // The first appearance is not reported to the page, only later ones
    public final void emitPageAppear() {
        // A hidden fragment neither emits nor sets pageAppeared, so the skipped first appearance
        // is the first visible one.
        if (isHidden()) {
            return;
        }
        if (pageAppeared) {
            DispatchHolder binding = this.binding;
            if (binding != null) {
                WebPane pane = (WebPane) binding.target;
                if (pane != null) {
                    WebBridge bridge = pane.jsBridge;
                    if (bridge != null) {
                        // The bridge calls the page's emit function with the event name and a null
                        // payload.
                        bridge.callJs("__KQHomeEmit", CollectionsKt.listOf("pageAppear", null));
                    }
                }
            }
        }
        pageAppeared = true;
    }

    /**
     * Chooses the start URL from the arguments: with debug_home true it is the "/score" path on
     * AppSettings.url, or on AppLinks.currentUri when that is null; otherwise the "url" argument
     * is parsed. Without arguments it throws IllegalStateException.
     */
    public final Uri getInitialUrl() {
        Uri uri;
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getBoolean("debug_home")) {
                Uri baseUrl = AppLinks.baseUri;
                SharedPreferences sharedPreferences = AppSettings.prefs;
                Uri scoreSource = AppSettings.url;
                if (scoreSource == null) scoreSource = AppLinks.currentUri;
                uri = AppLinks.withPath("/score", scoreSource);
            } else {
                BaseBundle arguments2 = getArguments();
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

    @Override
    public final void onReceivedTitle(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        int none = WebPageActivity.NONE;
        Context context = requireContext();
        DispatchHolder binding = this.binding;
        WebPane pane;
        Uri currentUri;
        if (binding != null && (pane = (WebPane) binding.target) != null) {
            currentUri = pane.getCurrentUri();
        } else {
            currentUri = getInitialUrl();
        }
        Closeables.openPath(context, path, currentUri);
    }

    @Override
    public final void openTab(int tab) {
        MainActivity mainActivity = null;
        Object host = getActivity();
        if (host instanceof MainActivity) {
            mainActivity = (MainActivity) host;
        }
        if (mainActivity != null) {
            mainActivity.selectTab(tab);
        }
    }

    @Override
    public final boolean isLoading() {
        return true;
    }

    @Override
    public final void onHideCustomView() {
    }

    @Override
    public final void setKeepScreenOn(boolean fullScreen) {
        DispatchHolder binding = this.binding;
        if (binding != null) {
            WebPane pane = (WebPane) binding.target;
            if (pane != null) {
                pane.setWebFullScreenFlag(fullScreen);
            }
        }
        Object host = getActivity();
        MainActivity hostActivity = host instanceof MainActivity ? (MainActivity) host : null;
        if (hostActivity != null) {
            boolean visible = !fullScreen;
            DispatchHolder binding2 = hostActivity.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            ((BottomNavigationView) binding2.target).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onPageUrlChanged(String url) {
    }

    /** The activity that hosts this tab. */
    @Override
    public final HostActivity getWebViewClient() {
        // Null when the fragment is detached; a host that is not a HostActivity fails the cast.
        return (HostActivity) getActivity();
    }
}
