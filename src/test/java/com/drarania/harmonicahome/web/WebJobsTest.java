/*
 * Runs each user-facing job of the tab host (MainActivity) and the single-page activity
 * (WebPageActivity) under Robolectric. Each test drives the app's own WebViewClient,
 * WebChromeClient and JS bridge by hand and reads results back from ShadowWebView, started intents
 * and shown dialogs. Static app state (event bus handlers, session store, settings and the
 * practice-recording fields) outlives a test, so it is cleared before and after every one. Helpers
 * find the four tab fragments by tag, post bridge messages as JSON and flush the main looper so
 * that posted work has run before each assertion.
 */
package com.drarania.harmonicahome.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.bridge.HomeEventBus;
import app.config.AppSettings;
import app.imagesaver.OriginAllowlist;
import app.recording.PracticeRecording;
import app.session.SessionStore;
import com.drarania.harmonicahome.R;
import com.drarania.harmonicahome.app.HarmonicaApp;
import com.drarania.harmonicahome.recording.RecordingService;
import com.drarania.harmonicahome.root.MainActivity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** One test a job of the tab host and the web pages, from the app's own activities and clients. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
  /**
   * Origin that every asserted tab URL starts with unless a debug home is set; for example, the
   * help tab loads SITE + "/mine/practice".
   */
  static final String SITE = "https://app.example";
  static final String DEBUG = "http://debug.example:8080";

  /**
   * Running both before and after means a test starts clean even if the previous one failed
   * midway, and nothing leaks into DocumentStartTest, which shares these statics.
   */
  @Before
  @After
  public void reset() {
    HomeEventBus.handlers.clear();
    SessionStore.prefs = null;
    SessionStore.session = null;
    AppSettings.url = null;
    AppSettings.owner = null;
    AppSettings.sessionListener = null;
    resetRecording();
  }

  static void resetRecording() {
    // A WeakReference holding null rather than a null field, so code calling activityRef.get()
    // finds no activity instead of throwing.
    PracticeRecording.activityRef = new WeakReference<>(null);
    PracticeRecording.state = "idle";
    PracticeRecording.finalizing = false;
    PracticeRecording.recordingService = null;
    // Cleared in place; Job 3 counts the entries a back press adds to it.
    PracticeRecording.pendingReplies.clear();
  }

  // ---- helpers ----
  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  static void idle() {
    // Runs every task already due on the main looper without moving the clock; delayed work such
    // as fades and stop-time tasks needs idleFor, as Jobs 11 and 14 use.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Fragment tab(FragmentActivity a, int i) {
    // Tabs are tagged "tab_0" to "tab_3", and a recreated host finds them again by these tags (Job
    // 1).
    return a.getSupportFragmentManager().findFragmentByTag("tab_" + i);
  }

  static WebPane pane(FragmentActivity a, int i) {
    // requireView throws for a fragment without a view, so a tab that was never created fails here
    // instead of returning null.
    return (WebPane) tab(a, i).requireView();
  }

  static ShadowWebView web(WebPane p) {
    return shadowOf(p.webView);
  }

  static ActivityController<MainActivity> main() {
    // setup() takes the activity through create, start, post-create, resume and becoming visible,
    // so the tabs exist when it returns.
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  static WebPageActivity page(String key, String value) {
    return Robolectric.buildActivity(WebPageActivity.class,
        new Intent(app(), WebPageActivity.class).putExtra(key, value)).setup().get();
  }

  static void post(WebPane p, String action, Object payload) {
    // Builds the envelope by concatenation and inserts the payload raw, so a string payload must
    // carry its own quotes: post(p, "pushPage", "\"/tutorials\"") sends
    // {"id":null,"action":"pushPage","payload":"/tutorials"}, while 1 or true go in bare.
    p.jsBridge.postMessage("{\"id\":null,\"action\":\"" + action + "\",\"payload\":" + payload + "}");
    idle();
  }

  static Intent next() {
    // Takes and removes the next started intent; null when nothing was started (Job 5's blocked
    // push).
    return shadowOf(app()).getNextStartedActivity();
  }

  /**
   * Returns the index of the one visible tab out of four, failing as soon as a second visible tab
   * turns up; -1 means all four are hidden.
   */
  static int shown(FragmentActivity a) {
    int shown = -1;
    for (int i = 0; i < 4; i++) {
      if (!tab(a, i).isHidden()) {
        assertEquals("one tab shown", -1, shown);
        shown = i;
      }
    }
    return shown;
  }

  static WebResourceRequest request(String url, boolean mainFrame) {
    // Only the URL and the main-frame flag vary; every request is a GET with a gesture, no headers
    // and no redirect.
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return mainFrame; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }

  static String dialogMessage() {
    // Asserting isShowing keeps a dialog that an earlier step dismissed from passing as the latest
    // one.
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
  }

  static String title(WebPageActivity a) {
    MaterialToolbar toolbar = a.binding.toolbar;
    // A toolbar that is not VISIBLE yields null, which is how tests assert full screen and
    // practice pages.
    return toolbar.getVisibility() == View.VISIBLE ? String.valueOf(toolbar.getTitle()) : null;
  }

  // ---- jobs ----

  /** Job 1: a recreated tab host reuses its 4 tabs by tag and keeps the selected one. */
  @Test
  public void tabHostRecreatedKeepsTabsAndSelection() {
    ActivityController<MainActivity> c = main();
    ((BottomNavigationView) c.get().binding.target).setSelectedItemId(R.id.nav_help);
    idle();
    // recreate destroys the activity and rebuilds it from saved state; exactly 4 fragments
    // afterwards shows the tabs were found by tag, not added a second time.
    c.recreate();
    MainActivity a = c.get();
    assertEquals(4, a.getSupportFragmentManager().getFragments().size());
    for (int i = 0; i < 4; i++) {
      assertEquals(R.id.flFragmentContainer, ((View) pane(a, i).getParent()).getId());
    }
    // nav_help selects the tab at index 2, and the rebuilt host keeps both that tab and the menu
    // selection.
    assertEquals(2, shown(a));
    assertEquals(R.id.nav_help, ((BottomNavigationView) a.binding.target).getSelectedItemId());
    assertEquals(SITE + "/mine/practice", web(pane(a, 2)).getLastLoadedUrl());
  }

  /** Job 2: bottom navigation, reselect, tab_index intents and the bridge's switchTab. */
  @Test
  public void tabSwitching() {
    ActivityController<MainActivity> c = main();
    MainActivity a = c.get();
    BottomNavigationView nav = (BottomNavigationView) a.binding.target;
    nav.setSelectedItemId(R.id.nav_help);
    idle();
    assertEquals(2, shown(a));
    assertEquals(2, a.initialTabIndex);
    // Selecting the already selected item again keeps tab 2 shown and must not reload its page.
    nav.setSelectedItemId(R.id.nav_help);
    idle();
    assertEquals(2, shown(a));
    assertEquals(0, web(pane(a, 2)).getReloadInvocations());
    c.newIntent(new Intent().putExtra("tab_index", 3));
    idle();
    assertEquals(3, shown(a));
    // 4 and -2 lie outside 0 to 3, so both intents are ignored and tab 3 stays shown.
    c.newIntent(new Intent().putExtra("tab_index", 4));
    c.newIntent(new Intent().putExtra("tab_index", -2));
    idle();
    assertEquals(3, shown(a));
    post(pane(a, 3), "switchTab", 1);
    assertEquals(1, shown(a));
    // An out-of-range switchTab from the bridge is ignored the same way.
    post(pane(a, 1), "switchTab", 9);
    assertEquals(1, shown(a));

    WebPageActivity p = page("path", "/tutorials");
    // A page activity has no tabs of its own, so switchTab starts MainActivity with CLEAR_TOP |
    // SINGLE_TOP and the index in "tab_index" to return to the existing host.
    post(p.binding.pane, "switchTab", 2);
    Intent i = next();
    assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags());
    assertEquals(2, i.getIntExtra("tab_index", -1));
  }

  /** Job 3: back in a page (recording leave, history, finish), the toolbar button, and the tab host. */
  @Test
  public void backNavigation() {
    WebPageActivity p = page("path", "/tutorials");
    ShadowWebView w = web(p.binding.pane);
    w.pushEntryToHistory(SITE + "/tutorials");
    w.pushEntryToHistory(SITE + "/score/1");
    // An active recording owned by this page that is finalizing: back must wait for the
    // recording's reply instead of navigating.
    PracticeRecording.activityRef = new WeakReference<>(p);
    PracticeRecording.state = "recording";
    PracticeRecording.recordingService = new RecordingService();
    PracticeRecording.finalizing = true;
    p.getOnBackPressedDispatcher().onBackPressed();
    // The back press queued exactly one pending reply and left the WebView history alone.
    assertEquals(1, PracticeRecording.pendingReplies.size());
    assertEquals(0, w.getGoBackInvocations());
    resetRecording();
    // With recording idle and two history entries, back steps the WebView back and the activity
    // stays open.
    p.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(1, w.getGoBackInvocations());
    assertFalse(p.isFinishing());
    // The toolbar's navigation button finishes the page even though history remains.
    p.binding.toolbar.getChildAt(0).performClick(); // the navigation button
    assertTrue(p.isFinishing());

    MainActivity a = main().get();
    web(pane(a, 0)).pushEntryToHistory(SITE + "/score");
    web(pane(a, 0)).pushEntryToHistory(SITE + "/score/2");
    a.getOnBackPressedDispatcher().onBackPressed();
    // In the tab host, back first steps back in the shown tab's history; with no earlier entry
    // left, the next back finishes the activity.
    assertEquals(1, web(pane(a, 0)).getGoBackInvocations());
    assertFalse(a.isFinishing());
    a.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(a.isFinishing());
  }

  /** Job 4: titles from the path, the toolbar hidden on practice pages and in web full screen. */
  @Test
  public void webPageToolbar() {
    WebPageActivity p = page("path", "/tutorials");
    assertEquals(SITE + "/tutorials", web(p.binding.pane).getLastLoadedUrl());
    // The title comes from the path: "/tutorials" maps to this string, and later "/score/12" and
    // "/tools" map to their own.
    assertEquals("教程", title(p));
    // The status bar is white while the toolbar shows and turns black in web full screen.
    assertEquals(0xFFFFFFFF, p.getWindow().getStatusBarColor());
    post(p.binding.pane, "setWebFullScreen", true);
    assertNull(title(p));
    assertEquals(0xFF000000, p.getWindow().getStatusBarColor());
    web(p.binding.pane).pushEntryToHistory(SITE + "/score/12");
    // The shadow does not fire client callbacks itself, so the visit is reported by hand; a
    // navigation leaves web full screen and retitles from the new path.
    p.binding.pane.webViewClient.doUpdateVisitedHistory(p.binding.pane.webView, SITE + "/score/12", false);
    assertFalse(p.binding.pane.webFullScreen);
    assertEquals("曲谱", title(p));
    web(p.binding.pane).pushEntryToHistory(SITE + "/tools");
    p.binding.pane.webViewClient.doUpdateVisitedHistory(p.binding.pane.webView, SITE + "/tools", false);
    assertEquals("工具", title(p));

    // A practice URL passed as "url" opens with the toolbar already hidden and a black status bar.
    WebPageActivity practice = page("url", SITE + "/practice/7");
    assertNull(title(practice));
    assertEquals(0xFF000000, practice.getWindow().getStatusBarColor());
  }

  /** Job 5: allowed links load, off-site ones leave the app, blocked ones step back, practice pages leave the tabs. */
  @Test
  public void navigationRules() {
    MainActivity a = main().get();
    WebPane p = pane(a, 0);
    WebView wv = p.webView;
    // false lets the WebView load an allowed on-site link itself; true below means the app took
    // the link and sent it out as ACTION_VIEW.
    assertFalse(p.webViewClient.shouldOverrideUrlLoading(wv, request(SITE + "/tutorials", true)));
    assertTrue(p.webViewClient.shouldOverrideUrlLoading(wv, request("https://other.example/x", true)));
    Intent out = next();
    assertEquals(Intent.ACTION_VIEW, out.getAction());
    assertEquals("https://other.example/x", out.getDataString());

    web(p).pushEntryToHistory(SITE + "/score");
    web(p).pushEntryToHistory(SITE + "/score/create");
    // /score/create is a blocked path: visiting it makes the client go back one step and show the
    // notice dialog.
    p.webViewClient.doUpdateVisitedHistory(wv, SITE + "/score/create", false);
    assertEquals(1, web(p).getGoBackInvocations());
    // The notice text is compared with the string that this resource id resolves to in the app.
    assertEquals(app().getString(2131755039), dialogMessage());
    ShadowDialog.getLatestDialog().dismiss();
    // A blocked link is consumed before it loads, and the notice appears again.
    assertTrue(p.webViewClient.shouldOverrideUrlLoading(wv, request(SITE + "/admin", true)));
    assertEquals(SITE + "/score", web(p).getLastLoadedUrl()); // no history left: the start page
    assertEquals(app().getString(2131755039), dialogMessage());

    web(p).pushEntryToHistory(SITE + "/practice/3?x=1");
    p.webViewClient.doUpdateVisitedHistory(wv, SITE + "/practice/3?x=1", false);
    // A practice URL reached in tab history is stepped back (the second goBack overall) and
    // reopened as a WebPageActivity with its full URL, query included.
    assertEquals(2, web(p).getGoBackInvocations());
    Intent pushed = next();
    assertEquals(WebPageActivity.class.getName(), pushed.getComponent().getClassName());
    assertEquals(SITE + "/practice/3?x=1", pushed.getStringExtra("url"));
  }

  /** Job 5: a page pushed on a blocked path shows the notice once and opens nothing; an allowed one opens. */
  @Test
  public void pushPageOfABlockedPathShowsTheNotice() {
    WebPane p = pane(main().get(), 0);
    post(p, "pushPage", "\"/score/create\"");
    // No activity starts for a blocked path.
    assertNull(next());
    assertEquals(app().getString(2131755039), dialogMessage());
    // Exactly one dialog has been shown in total, so the notice is not raised twice for one push.
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    post(p, "pushPage", "\"/tutorials\"");
    assertEquals(SITE + "/tutorials", next().getStringExtra("url"));
  }

  /** Job 6: user agent, cookies, scripts on page start where document start is missing, the bridge. */
  @Test
  public void pageSetup() {
    MainActivity a = main().get();
    WebPane p = pane(a, 1);
    String ua = p.webView.getSettings().getUserAgentString();
    // The app's token is appended to the WebView's default user agent; indexOf equal to
    // lastIndexOf proves it appears once.
    assertTrue(ua.endsWith(" KQHome/1.1.2 (android)"));
    assertEquals(ua.indexOf("KQHome/"), ua.lastIndexOf("KQHome/"));
    assertTrue(android.webkit.CookieManager.getInstance().acceptCookie());
    // Without the DocumentStartTest shadows no document-start support is reported, so the script
    // must go in at page start instead.
    assertFalse(p.documentStartInjected);
    p.webViewClient.onPageStarted(p.webView, SITE + "/tools", null);
    String script = web(p).getLastEvaluatedJavascript();
    assertEquals(OriginAllowlist.injectedScript.getValue(), script);
    assertTrue(script.contains("window.__KQHome = {") && script.contains("action: 'pushPage'"));

    post(p, "pushPage", "\"/tutorials?x=1\"");
    assertEquals(SITE + "/tutorials?x=1", next().getStringExtra("url"));
    WebView old = p.webView;
    // The bridge is registered under "KQHomeNative", and it is the pane's own jsBridge object.
    Object bridge = web(p).getJavascriptInterface("KQHomeNative");
    assertSame(p.jsBridge, bridge);
    // One bus handler per tab; a release removes only this pane's, and calling release twice
    // removes nothing more (3 left).
    assertEquals(4, HomeEventBus.handlers.size());
    p.release();
    p.release();
    assertEquals(3, HomeEventBus.handlers.size());
    // release also removes the bridge from the old WebView and destroys it.
    assertNull(shadowOf(old).getJavascriptInterface("KQHomeNative"));
    assertTrue(shadowOf(old).wasDestroyCalled());
  }

  /** Job 7: alert and confirm become app dialogs; OK confirms, Cancel cancels. */
  @Test
  public void jsDialogs() {
    WebPane p = pane(main().get(), 0);
    boolean[] confirmed = new boolean[1];
    // The listener receives the result when the dialog's button confirms it.
    JsResult alert = new JsResult(r -> confirmed[0] = r.getResult());
    assertTrue(p.webChromeClient.onJsAlert(p.webView, SITE, "hi", alert));
    assertEquals("hi", dialogMessage());
    // The dialog can't be cancelled by back or by an outside tap, so the page's call is always
    // answered through a button.
    assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(confirmed[0]);
    JsResult confirm = new JsResult(r -> { });
    assertTrue(p.webChromeClient.onJsConfirm(p.webView, SITE, "sure?", confirm));
    assertEquals("sure?", dialogMessage());
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    // The negative button cancels the JsResult instead of confirming it.
    assertTrue(shadowOf(confirm).wasCancelled());
  }

  /** Job 8: a window the page opens is never shown; its first navigation is routed, then it is destroyed. */
  @Test
  public void popupWindows() {
    WebPane p = pane(main().get(), 0);
    for (String url : new String[] {SITE + "/tutorials?a=1", "https://other.example/p"}) {
      // onCreateWindow hands the new WebView back through the transport in the message's obj,
      // which the test then reads.
      WebView.WebViewTransport transport = p.webView.new WebViewTransport();
      android.os.Message m = android.os.Message.obtain(new android.os.Handler(Looper.getMainLooper()));
      m.obj = transport;
      assertTrue(p.webChromeClient.onCreateWindow(p.webView, false, true, m));
      WebView popup = transport.getWebView();
      // The popup is never attached to a parent, so it never appears on screen.
      assertNull(popup.getParent());
      assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request(url, true)));
      idle();
      // After its first navigation and a looper flush, the popup is destroyed.
      assertTrue(shadowOf(popup).wasDestroyCalled());
      Intent started = next();
      // An on-site URL opens a WebPageActivity with the "url" extra; an off-site one leaves the
      // app as an ACTION_VIEW whose data is the URL.
      assertEquals(url, url.startsWith(SITE) ? started.getStringExtra("url") : started.getDataString());
    }
  }

  /** Job 9: a gone render process gives a new WebView with a new bridge on the same address. */
  @Test
  public void renderProcessGone() {
    WebPane p = pane(main().get(), 1);
    WebView old = p.webView;
    Object oldBridge = p.jsBridge;
    shadowOf(old).pushEntryToHistory(SITE + "/tools/metronome");
    // Returning true marks the lost renderer as handled; the pane swaps in a new WebView and
    // reloads the last URL in the old one's history.
    assertTrue(p.webViewClient.onRenderProcessGone(old, null));
    assertNotSame(old, p.webView);
    assertTrue(shadowOf(old).wasDestroyCalled());
    assertEquals(SITE + "/tools/metronome", web(p).getLastLoadedUrl());
    assertSame(p.jsBridge, web(p).getJavascriptInterface("KQHomeNative"));
    assertNotSame(oldBridge, p.jsBridge);
    // Still four bus handlers: the new bridge replaced the old registration instead of adding one.
    assertEquals(4, HomeEventBus.handlers.size());
    // The new WebView sits in the pane's layout, one level below the pane.
    assertSame(p, p.webView.getParent().getParent());
  }

  /** Job 10: plain http passes only to the debug home's origin; the rest gets 403 "Blocked". */
  @Test
  public void plainHttpFilter() {
    WebPane p = pane(main().get(), 0);
    // https passes unfiltered; null lets the WebView fetch it normally.
    assertNull(p.webViewClient.shouldInterceptRequest(p.webView, request(SITE + "/a.js", false)));
    WebResourceResponse blocked = p.webViewClient.shouldInterceptRequest(p.webView, request(DEBUG + "/a.js", false));
    assertEquals(403, blocked.getStatusCode());
    assertEquals("Blocked", blocked.getReasonPhrase());
    // Once DEBUG is the debug home its exact origin passes, while the same host on the default
    // port is still blocked.
    AppSettings.url = Uri.parse(DEBUG);
    assertNull(p.webViewClient.shouldInterceptRequest(p.webView, request(DEBUG + "/a.js", false)));
    assertEquals(403, p.webViewClient.shouldInterceptRequest(p.webView,
        request("http://debug.example/a.js", false)).getStatusCode());
  }

  /** Job 11: overlay on load, faded out on finish; a main-frame error shows the panel; back home. */
  @Test
  public void loadingOverlayAndErrorPanel() {
    MainActivity a = main().get();
    ((BottomNavigationView) a.binding.target).setSelectedItemId(R.id.nav_album);
    idle();
    WebPane p = pane(a, 1);
    View overlay = p.binding.loadingOverlay;
    // The overlay covers the tab while its first page loads.
    assertEquals(View.VISIBLE, overlay.getVisibility());
    p.webViewClient.onPageFinished(p.webView, SITE + "/tools");
    // 500 ms lets the fade-out finish; alpha is back to 1 afterwards, so the next time the overlay
    // shows it starts opaque.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(View.GONE, overlay.getVisibility());
    assertEquals(1f, overlay.getAlpha(), 0f);

    p.loadUri(Uri.parse(SITE + "/tools"));
    WebResourceError error = new WebResourceError() {
      public int getErrorCode() { return -2; }
      public CharSequence getDescription() { return "offline"; }
    };
    // An error on a subresource (mainFrame false) is ignored; only a main-frame error shows the
    // panel and hides the overlay.
    p.webViewClient.onReceivedError(p.webView, request(SITE + "/x.png", false), error);
    assertEquals(View.GONE, p.binding.errorPanel.getVisibility());
    p.webViewClient.onReceivedError(p.webView, request(SITE + "/tools", true), error);
    assertEquals(View.VISIBLE, p.binding.errorPanel.getVisibility());
    assertEquals(View.GONE, overlay.getVisibility());

    // Back home hides the panel and switches to tab 0.
    p.binding.btnBackHome.performClick();
    idle();
    assertEquals(View.GONE, p.binding.errorPanel.getVisibility());
    assertEquals(0, shown(a));
  }

  /** Job 12: the debug home restored at start serves tab 0 and counts as on-site; clearing it rebuilds tab 0. */
  @Test
  public void debugHome() {
    // The stored values are written before HarmonicaApp.onCreate runs again so the app restores
    // the debug home from them; only the origin counts, since tab 0 loads DEBUG + "/score" and the
    // stored path and query are dropped.
    app().getSharedPreferences("debug_home", 0).edit()
        .putString("owner", "u1").putString("url", DEBUG + "/ignored?q=1").commit();
    ((HarmonicaApp) app()).onCreate();
    MainActivity a = main().get();
    WebPane home = pane(a, 0);
    assertEquals(DEBUG + "/score", web(home).getLastLoadedUrl());
    // Only tab 0 follows the debug home; the other tabs stay on SITE.
    assertEquals(SITE + "/tools", web(pane(a, 1)).getLastLoadedUrl());
    assertFalse(home.webViewClient.shouldOverrideUrlLoading(home.webView, request(DEBUG + "/tutorials", true)));
    assertTrue(OriginAllowlist.allowedOrigins().contains(DEBUG));
    assertNull(home.webViewClient.shouldInterceptRequest(home.webView, request(DEBUG + "/api", false)));

    // clearUser erases the stored owner and rebuilds tab 0 on SITE: a new pane, still four
    // fragments, with tab 0 shown.
    AppSettings.clearUser();
    idle();
    assertNull(app().getSharedPreferences("debug_home", 0).getString("owner", null));
    assertNotSame(home, pane(a, 0));
    assertEquals(SITE + "/score", web(pane(a, 0)).getLastLoadedUrl());
    assertEquals(0, shown(a));
    assertEquals(4, a.getSupportFragmentManager().getFragments().size());
  }

  /** Job 13: without a key store the session store failure is logged and the activity still starts. */
  @Test
  public void sessionStoreMissingKeyStore() {
    // Robolectric provides no Android key store, so opening the session store fails: prefs stay
    // null, the error is logged with its throwable, and the host still builds its four tabs.
    MainActivity a = main().get();
    assertNull(SessionStore.prefs);
    assertTrue(ShadowLog.getLogsForTag("SessionStore").get(0).throwable != null);
    assertEquals(4, a.getSupportFragmentManager().getFragments().size());
    SessionStore.prefs = app().getSharedPreferences("plain", 0); // an open store is not opened again
    ShadowLog.clear();
    main();
    assertSame(app().getSharedPreferences("plain", 0), SessionStore.prefs);
    // Nothing is logged on the second start, which shows no second open was attempted.
    assertTrue(ShadowLog.getLogsForTag("SessionStore").isEmpty());
  }

  /** Job 14: appResume after a process stop and start (not the first start); pageAppear to a re-shown tab. */
  @Test
  public void appResumeAndPageAppear() {
    // The system creates the manifest's providers at start; Robolectric only on first use.
    app().getContentResolver().acquireContentProviderClient(app().getPackageName() + ".androidx-startup").close();
    ActivityController<MainActivity> c = main();
    MainActivity a = c.get();
    BottomNavigationView nav = (BottomNavigationView) a.binding.target;
    idle();
    // Neither a tab's first load nor its first showing emits anything to the page.
    assertNull(web(pane(a, 1)).getLastEvaluatedJavascript());
    nav.setSelectedItemId(R.id.nav_album);
    idle();
    assertNull(web(pane(a, 1)).getLastEvaluatedJavascript());
    nav.setSelectedItemId(R.id.nav_score);
    // Leaving tab 1 and coming back emits pageAppear to it, while tab 2, which was never re-shown,
    // gets nothing.
    nav.setSelectedItemId(R.id.nav_album);
    idle();
    assertEquals("window.__KQHomeEmit && window.__KQHomeEmit.apply(null, [\"pageAppear\",null]);",
        web(pane(a, 1)).getLastEvaluatedJavascript());
    assertNull(web(pane(a, 2)).getLastEvaluatedJavascript());

    for (int round = 0; round < 2; round++) {
      // Evaluating "0" marks the last script, so the assertion below passes only if appResume was
      // evaluated after it in this round.
      pane(a, 2).webView.evaluateJavascript("0", null);
      c.pause().stop();
      // The clock moves one second so that work posted at stop runs before the restart; repeating
      // the round shows every stop and start emits appResume again.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      c.restart();
      idle();
      assertEquals("round " + round, "window.__KQHomeEmit && window.__KQHomeEmit.apply(null, [\"appResume\",null]);",
          web(pane(a, 2)).getLastEvaluatedJavascript());
      c.resume();
    }
    // A final destroy and flush leave no pending looper work for the next test.
    c.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }
}
