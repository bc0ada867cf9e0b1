/*
 * Shows one web page in a WebPane below a toolbar, as a screen opened separately from the tab
 * host. onCreate inflates the layout, registers itself as the pane's delegate, gives it the
 * address from urlProvider, and starts the load. The pane then reports back through the
 * WebChromeCallbacks methods. updateChrome runs again whenever the page address or the web
 * full-screen flag changes. Back navigation walks the WebView history before finishing, unless
 * PracticeRecording.onActivityLeave claims the event. Pause, resume and destroy are forwarded to
 * the WebView and the pane.
 */
package com.drarania.harmonicahome.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.drarania.harmonicahome.R;
import com.drarania.harmonicahome.root.MainActivity;

import app.back.BackCallback;
import app.ui.ClickListener;
import kotlin.jvm.functions.Function0;
import app.host.HostActivity;
import app.imagesaver.NavigationRules;
import app.imagesaver.TitleRules;
import app.imagesaver.WebChromeCallbacks;
import app.media.DeferredTask;
import app.media.WebPageBinding;
import app.navigation.Closeables;
import app.recording.PracticeRecording;
import app.recording.ValueProvider;
import kotlin.text.Regex;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/** A WebView page shown on top of the tab host, with a toolbar titled from the page path. */
public final class WebPageActivity extends HostActivity implements WebChromeCallbacks {
    /**
     * Holds the pane and the toolbar as untyped fields, so each use casts them.
     */
    public WebPageBinding binding;
    public static final int NONE = 0;
    /**
     * Lazy, so the initial address is computed once, on its first read in onCreate.
     */
    public final Lazy urlProvider = LazyKt.lazy(new ValueProvider(4, this));

    /** Hides the toolbar in web full screen and on practice pages; otherwise titles it from the path rules. */
    public final void updateChrome() {
        boolean fullScreen;
        // Practice pages count as full screen, so the toolbar is hidden there even without web
        // full screen.
        if (((WebPane) this.binding.pane).webFullScreen || NavigationRules.isPracticePath(((WebPane) this.binding.pane).getCurrentUri())) {
            fullScreen = true;
        } else {
            fullScreen = false;
        }
        ((MaterialToolbar) this.binding.toolbar).setVisibility(fullScreen ? 8 : 0);
        if (!fullScreen) {
            MaterialToolbar materialToolbar = (MaterialToolbar) this.binding.toolbar;
            String path = ((WebPane) this.binding.pane).getCurrentUri().getPath();
            if (path == null) {
                path = "";
            }
            // The first rule whose regex matches anywhere in the path wins, so the order of
            // TitleRules.titles decides overlaps. With no match the title is "".
            Iterator it = TitleRules.titles.iterator();
            Object match;
            while (true) {
                if (it.hasNext()) {
                    Object obj = it.next();
                    if (((Regex) ((Pair) obj).getFirst()).containsMatchIn(path)) {
                        match = obj;
                        break;
                    }
                } else {
                    match = null;
                    break;
                }
            }
            Pair titleRule = (Pair) match;
            String str = titleRule != null ? (String) titleRule.getSecond() : null;
            if (str == null) {
                str = "";
            }
            materialToolbar.setTitle(str);
        }
        // The status bar colour follows the same fullScreen flag as the toolbar.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, fullScreen ? 2131034209 : 2131034890));
    }

    public final void goBackOrFinish() {
        // When onActivityLeave returns true, nothing else happens. Otherwise the WebView history
        // comes first, then finish.
        if (!PracticeRecording.INSTANCE.onActivityLeave(this)) {
            // webView is null after release, and then the activity simply finishes.
            if (((WebPane) this.binding.pane).webView != null && ((WebPane) this.binding.pane).webView.canGoBack()) {
                WebView webView = ((WebPane) this.binding.pane).webView;
                if (webView != null) {
                    webView.goBack();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public final void onHideCustomView() {
        // Uses the same leave check as goBackOrFinish; the activity finishes only if the check
        // does not claim the event.
        if (PracticeRecording.INSTANCE.onActivityLeave(this)) {
            return;
        }
        finish();
    }

    @Override
    public final void setKeepScreenOn(boolean flowable) {
        // Stores the value as the pane's web full-screen flag; an unchanged value returns early,
        // so updateChrome runs only on a real change.
        if (((WebPane) this.binding.pane).webFullScreen == flowable) {
            return;
        }
        ((WebPane) this.binding.pane).setWebFullScreenFlag(flowable);
        updateChrome();
    }

    @Override
    public final HostActivity getWebViewClient() {
        return this;
    }

    @Override
    public final void openTab(int tabIndex) {
        // Sends the tab in the "tab_index" extra, which MainActivity reads in onNewIntent when the
        // intent reaches an existing instance.
        startActivity(new Intent(this, (Class<?>) com.drarania.harmonicahome.root.MainActivity.class).addFlags(603979776).putExtra("tab_index", tabIndex));
    }

    @Override
    public final boolean isLoading() {
        // This host reports false in every case.
        return false;
    }

    @Override
    public final void onReceivedTitle(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        // Passes the reported path to Closeables.openPath along with the current page address.
        Closeables.openPath(this, path, ((WebPane) this.binding.pane).getCurrentUri());
    }

    @Override
    public final void onPageUrlChanged(String url) {
        // The url argument is ignored; updateChrome reads the pane's current address itself.
        updateChrome();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate = getLayoutInflater().inflate(2131427357, null, false);
        int i = R.id.pane;
        // i tracks the id being looked up, so the exception below names the missing view.
        WebPane webPane = (WebPane) inflate.findViewById(R.id.pane);
        if (webPane != null) {
            i = R.id.toolbar;
            MaterialToolbar materialToolbar = (MaterialToolbar) inflate.findViewById(R.id.toolbar);
            if (materialToolbar != null) {
                LinearLayout layout = (LinearLayout) inflate;
                this.binding = new WebPageBinding(layout, webPane, materialToolbar);
                setContentView(layout);
                setVolumeControlStream(3);
                ((MaterialToolbar) this.binding.toolbar).setNavigationOnClickListener(new ClickListener(7, this));

                Uri initialUrl = (Uri) this.urlProvider.getValue();
                WebPane webPane2 = (WebPane) this.binding.pane;
                // Order matters here. setupWebView throws unless delegate is set, and loadUri does
                // nothing until setupWebView has created the WebView.
                Intrinsics.checkNotNullParameter(initialUrl, "initialUrl");
                webPane2.delegate = this;
                webPane2.initialUrl = initialUrl;
                webPane2.setupWebView();
                webPane2.loadUri(initialUrl);
                // If the WebView reports no URL yet, getCurrentUri falls back to initialUrl, so
                // the first title comes from the start address.
                updateChrome();
                getOnBackPressedDispatcher().addCallback(this, new BackCallback(this, 3));
                return;
            }
        }
        String concat = "Missing required view with ID: ".concat(inflate.getResources().getResourceName(i));
        throw new NullPointerException(concat);
    }

    @Override
    public final void onDestroy() {
        ((WebPane) this.binding.pane).release();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // When this is the tracked activity, cancel its pending callback and schedule the follow-up task
        if (PracticeRecording.activityRef.get() == this) {
            Function0 pendingCancel = PracticeRecording.pendingTask;
            if (pendingCancel != null) {
                pendingCancel.invoke();
            }
            // The task goes onto PracticeRecording's shared main handler and runs 800 ms after the
            // pause.
            PracticeRecording.mainHandler.postDelayed(new DeferredTask(29, this), 800L);
        }
        WebView webView = ((WebPane) this.binding.pane).webView;
        if (webView != null) {
            webView.onPause();
        }
        // Flushing writes pending cookies to persistent storage before the activity leaves the
        // foreground.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        WebView webView = ((WebPane) this.binding.pane).webView;
        if (webView != null) {
            // Undoes the webView.onPause call made in onPause.
            webView.onResume();
        }
    }
}
