/*
 * Exercises the app's URL and setup rules under Robolectric, reaching WebView clients and
 * activities through the helpers and constants imported from WebJobsTest. Several tests write the
 * static AppSettings.url, AppSettings.owner and AppLinks.currentUri, and the rules read these at
 * call time. reset() therefore runs before and after every test to clear the debug home and put
 * the site address back. Most checks call the rules directly with literal URLs. The title,
 * request-filter and debug-home tests instead drive a real page or MainActivity, so the rules are
 * seen through the WebView client and the activity lifecycle.
 */
package com.drarania.harmonicahome.web;

import static com.drarania.harmonicahome.web.WebJobsTest.DEBUG;
import static com.drarania.harmonicahome.web.WebJobsTest.SITE;
import static com.drarania.harmonicahome.web.WebJobsTest.app;
import static com.drarania.harmonicahome.web.WebJobsTest.idle;
import static com.drarania.harmonicahome.web.WebJobsTest.pane;
import static com.drarania.harmonicahome.web.WebJobsTest.request;
import static com.drarania.harmonicahome.web.WebJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import app.config.AppLinks;
import app.config.AppSettings;
import app.imagesaver.AllowedDecision;
import app.imagesaver.BlockedDecision;
import app.imagesaver.NavigationRules;
import app.imagesaver.NoopDecision;
import app.imagesaver.OriginAllowlist;
import app.imagesaver.UrlDecision;
import app.session.SessionStore;
import com.drarania.harmonicahome.app.HarmonicaApp;
import com.drarania.harmonicahome.root.MainActivity;
import java.util.Arrays;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules and error paths the tab host and web page jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {
  /**
   * Captured when JUnit builds the instance for a test, after the previous test's reset has run,
   * so it holds the unchanged site address and reset() can restore it even when a test replaces
   * it.
   */
  private final Uri site = AppLinks.currentUri;

  /**
   * Running it before each test keeps a debug home left by anything that ran earlier from leaking
   * in; running it after means a failing test cannot leave one for the next.
   */
  @Before
  @After
  public void reset() {
    AppSettings.url = null;
    AppSettings.owner = null;
    AppLinks.currentUri = site;
  }

  /**
   * Maps a decision to a label. A BlockedDecision gives block: plus its reason, the NoopDecision
   * singleton gives load, and the AllowedDecision singleton gives outside. Anything else gives ?,
   * which matches no expected value. The singletons are compared by identity, so a fresh instance
   * of either class would also fall to ?.
   */
  private static String decide(String url) {
    UrlDecision d = NavigationRules.decide(Uri.parse(url));
    if (d instanceof BlockedDecision) return "block:" + ((BlockedDecision) d).reason;
    return d == NoopDecision.INSTANCE ? "load" : d == AllowedDecision.INSTANCE ? "outside" : "?";
  }

  @Test
  public void navigationRulesDecide() {
    assertEquals("load", decide(SITE + "/score"));
    // Scheme case is ignored, and a bare origin with no path still loads.
    assertEquals("load", decide("HTTPS://app.example"));
    // Subdomains count as the site, and here plain http does too.
    assertEquals("load", decide("http://m.app.example/tools"));
    // xapp.example ends with app.example but is not a subdomain, so host matching keeps to the dot
    // boundary.
    assertEquals("outside", decide("https://xapp.example/tools"));
    assertEquals("outside", decide("https://other.example/"));
    // Schemes other than http and https go outside even when the address names app.example.
    assertEquals("outside", decide("mailto:a@app.example"));
    assertEquals("outside", decide("intent://app.example/x"));
    // An https URL with an empty host goes outside.
    assertEquals("outside", decide("https:///score"));
    // /admin and everything under it is blocked, while /administrator loads, so the match is on
    // whole path segments and not on a string prefix.
    assertEquals("block:管理后台", decide(SITE + "/admin"));
    assertEquals("block:管理后台", decide(SITE + "/admin/users"));
    assertEquals("load", decide(SITE + "/administrator"));
    // The query does not matter, but create and edit are blocked only as the exact path: one more
    // segment (create/more, edit/x) loads.
    assertEquals("block:P0 不支持创建曲谱", decide(SITE + "/score/create?x=1"));
    assertEquals("load", decide(SITE + "/score/create/more"));
    assertEquals("block:P0 不支持编辑曲谱", decide(SITE + "/score/42/edit"));
    assertEquals("load", decide(SITE + "/score/42/edit/x"));
    // Microphone pages are matched as prefixes, unlike create and edit: rhythm-master/x is still
    // blocked, and so is the m subdomain.
    assertEquals("block:P0 不支持麦克风功能", decide(SITE + "/practice/9/magic-harmonica"));
    assertEquals("block:P0 不支持麦克风功能", decide(SITE + "/practice/9/rhythm-master/x"));
    assertEquals("block:P0 不支持麦克风功能", decide(SITE + "/tools/gate-game2"));
    assertEquals("block:P0 不支持麦克风功能", decide("https://m.app.example/tools/magic-harmonica"));
    assertEquals("load", decide(SITE + "/practice/9"));
    // The debug origin goes outside until it is set as AppSettings.url. After that it loads, and
    // the same blocks (admin) apply there with case ignored. Only its exact scheme, host and port
    // count, so port 8081 or https stays outside.
    assertEquals("outside", decide(DEBUG + "/score"));
    AppSettings.url = Uri.parse(DEBUG);
    assertEquals("load", decide(DEBUG + "/score"));
    assertEquals("block:管理后台", decide("HTTP://Debug.Example:8080/admin"));
    assertEquals("outside", decide("http://debug.example:8081/score"));
    assertEquals("outside", decide("https://debug.example:8080/score"));
  }

  @Test
  public void isPracticePath() {
    assertTrue(NavigationRules.isPracticePath(Uri.parse(SITE + "/practice/1")));
    // /practice/ with nothing after it still counts, while /practice, /practices/1 and
    // /mine/practice do not: the path must begin with /practice/, slash included.
    assertTrue(NavigationRules.isPracticePath(Uri.parse(SITE + "/practice/")));
    assertFalse(NavigationRules.isPracticePath(Uri.parse(SITE + "/practice")));
    assertFalse(NavigationRules.isPracticePath(Uri.parse(SITE + "/practices/1")));
    assertFalse(NavigationRules.isPracticePath(Uri.parse(SITE + "/mine/practice")));
    assertFalse(NavigationRules.isPracticePath(Uri.parse(SITE)));
    // A mailto URI has no hierarchical path and gives false without throwing.
    assertFalse(NavigationRules.isPracticePath(Uri.parse("mailto:x")));
  }

  /** The page title is the first rule found in the new path, recomputed on every address change. */
  @Test
  public void titleRulesFirstMatch() {
    // A page opened at /unknown matches no rule, so its title is the empty string.
    WebPageActivity page = WebJobsTest.page("path", "/unknown");
    assertEquals("", WebJobsTest.title(page));
    // Each specific path is paired with a deeper one. /personal-center/notifications gets its own
    // title, but /personal-center/notifications/1 falls to a broader rule. /tools/x and /mine
    // match nothing and give an empty title. The query and fragment of /score/3?t=1#a are ignored.
    String[][] cases = {
        {"/personal-center/notifications", "系统通知"}, {"/personal-center/notifications/1", "个人中心"},
        {"/daily-routine/breathe", "气息练习"}, {"/daily-routine/breathe/x", "日常练习"},
        {"/tools", "工具"}, {"/tools/metronome", "节拍器"}, {"/tools/x", ""},
        {"/mine/practice", "我的练习"}, {"/mine", ""}, {"/score/3?t=1#a", "曲谱"}, {"/login/reset-password/z", "重置密码"},
    };
    WebPane p = page.binding.pane;
    for (String[] c : cases) {
      // The history entry is added before doUpdateVisitedHistory fires, so both the WebView and
      // its client carry the new address when the title is recomputed.
      web(p).pushEntryToHistory(SITE + c[0]);
      p.webViewClient.doUpdateVisitedHistory(p.webView, SITE + c[0], false);
      // Passing the path as the message names the case that failed.
      assertEquals(c[0], c[1], WebJobsTest.title(page));
    }
  }

  @Test
  public void originAllowlistAndScript() {
    // Compared as lists, so order is part of the result: the site first, then a wildcard for its
    // https subdomains.
    assertEquals(Arrays.asList(SITE, "https://*.app.example"), new ArrayList<>(OriginAllowlist.allowedOrigins()));
    AppSettings.url = Uri.parse(DEBUG);
    // A debug home adds its origin at the end.
    assertEquals(Arrays.asList(SITE, "https://*.app.example", DEBUG), new ArrayList<>(OriginAllowlist.allowedOrigins()));
    AppSettings.url = Uri.parse(DEBUG + "/app/"); // a base with a path gives its origin
    assertEquals(Arrays.asList(SITE, "https://*.app.example", DEBUG), new ArrayList<>(OriginAllowlist.allowedOrigins()));
    // A debug base equal to the site adds no duplicate, leaving two entries.
    AppSettings.url = Uri.parse(SITE);
    assertEquals(2, OriginAllowlist.allowedOrigins().size());
    // The first two entries follow AppLinks.currentUri: an http site on port 8000 gets an http
    // wildcard on the same port. SITE, still the debug base from the step above, now differs from
    // it and is appended third.
    AppLinks.currentUri = Uri.parse("http://local.example:8000");
    assertEquals(Arrays.asList("http://local.example:8000", "http://*.local.example:8000", SITE),
        new ArrayList<>(OriginAllowlist.allowedOrigins()));
    // The script first tags the document with app classes and publishes window.__KQHome with
    // platform, version and capability list. A second block then returns early when
    // window.__kqLinkHooked is already set, so running the script twice adds no second hook.
    String script = (String) OriginAllowlist.injectedScript.getValue();
    assertTrue(script, script.startsWith("(function () {\n  document.documentElement.classList.add('kq-app', 'kq-android');"
        + "\n  window.__KQHome = {\n    platform: 'android',\n    version: \"1.1.2\",\n    capabilities: ['saveImageDataUrl', "
        + "'practiceRecordingV1', 'recordingCameraV1', 'recordingScreenFallbackV1', 'debugWebViewV1']\n  };\n})();\n"
        + "(function () {\n  if (window.__kqLinkHooked) return;"));
    // The link hook posts a pushPage action with the path as payload.
    assertTrue(script.contains("action: 'pushPage', payload: path") && script.endsWith("}, true);\n})();"));
  }

  /** Plain http also passes to the site itself when the site is served over http. */
  @Test
  public void httpFilterFollowsAnHttpSite() {
    // Set before the activity starts, so its panes are built against the http site.
    AppLinks.currentUri = Uri.parse("http://local.example:8000");
    WebPane p = pane(WebJobsTest.main().get(), 1);
    // A null response lets the request through: here the exact site origin, with the host in
    // another case.
    assertNull(p.webViewClient.shouldInterceptRequest(p.webView, request("http://LOCAL.example:8000/a", false)));
    // A ws request to another port also passes; this filter does not stop it.
    assertNull(p.webViewClient.shouldInterceptRequest(p.webView, request("ws://local.example:8001/a", false)));
    // Plain http to another port is answered with 403.
    assertEquals(403, p.webViewClient.shouldInterceptRequest(p.webView,
        request("http://local.example:8001/a", false)).getStatusCode());
    // A subdomain on the same port is refused too, although the allowlist gives an http wildcard
    // for such hosts; over plain http only the site origin itself passes.
    assertEquals(403, p.webViewClient.shouldInterceptRequest(p.webView,
        request("http://sub.local.example:8000/a", false)).getStatusCode());
  }

  @Test
  public void sameOriginAndNormalizeUrl() {
    // Host and scheme case are ignored, the path does not matter, and an absent port equals the
    // scheme's default (80 here, 443 for https below).
    assertTrue(AppSettings.sameOrigin(Uri.parse("HTTP://A.example/x"), Uri.parse("http://a.example:80")));
    assertTrue(AppSettings.sameOrigin(Uri.parse("https://a.example:443/"), Uri.parse("https://a.example")));
    // Scheme, port and host must all match exactly; a subdomain is a different origin, and a
    // mailto URI matches nothing.
    assertFalse(AppSettings.sameOrigin(Uri.parse("https://a.example"), Uri.parse("http://a.example")));
    assertFalse(AppSettings.sameOrigin(Uri.parse("http://a.example:8080"), Uri.parse("http://a.example")));
    assertFalse(AppSettings.sameOrigin(Uri.parse("http://b.a.example"), Uri.parse("http://a.example")));
    assertFalse(AppSettings.sameOrigin(Uri.parse("mailto:x"), Uri.parse("http://a.example")));
    // Normalising trims spaces, lowercases scheme and host, keeps a non-default port and drops
    // path, query, fragment and a lone trailing slash.
    assertEquals("http://debug.example:8080", SessionStore.normalizeUrl(" HTTP://Debug.Example:8080/p/?q=1#f "));
    assertEquals("https://a.example", SessionStore.normalizeUrl("https://a.example/"));
    // Each bad input must throw IllegalArgumentException: another scheme, no scheme, no host, or
    // empty. fail(bad) names any input that got through.
    for (String bad : new String[] {"ftp://a.example", "a.example", "http://", "http:///x", ""}) {
      try {
        SessionStore.normalizeUrl(bad);
        fail(bad);
      } catch (IllegalArgumentException expected) {
      }
    }
  }

  /** The debug home comes back only with an owner and a valid address; tab 0 waits while state is saved. */
  @Test
  public void debugHomeRestoreAndDeferredRebuild() {
    HarmonicaApp application = (HarmonicaApp) app();
    // A saved url without an owner is not restored at onCreate.
    application.getSharedPreferences("debug_home", 0).edit().putString("url", DEBUG).commit();
    application.onCreate();
    assertNull(AppSettings.url);
    // With an owner but an address that is not a valid base, only the owner comes back.
    application.getSharedPreferences("debug_home", 0).edit().putString("owner", "u1").putString("url", "nonsense").commit();
    application.onCreate();
    assertEquals("u1", AppSettings.owner);
    assertNull(AppSettings.url);

    ActivityController<MainActivity> c = WebJobsTest.main();
    MainActivity a = c.get();
    // Kept to show that tab 0 is not rebuilt while the activity is stopped.
    WebPane before = pane(a, 0);
    c.pause().stop();
    AppSettings.setDebugHome("u1", Uri.parse(DEBUG));
    // idle() flushes posted work, so any immediate rebuild would already have happened.
    idle();
    // The rebuild is only flagged, and tab 0 keeps its old pane.
    assertTrue(a.deferredSetup);
    assertSame(before, pane(a, 0));
    // Resuming runs the deferred setup: the flag clears, and tab 0 loads the score page of the
    // debug home.
    c.restart().resume();
    idle();
    assertFalse(a.deferredSetup);
    assertEquals(DEBUG + "/score", web(pane(a, 0)).getLastLoadedUrl());
    // setDebugHome also saved the address. With an owner on file and now a valid address, a fresh
    // onCreate restores the debug home.
    assertEquals(DEBUG, application.getSharedPreferences("debug_home", 0).getString("url", null));
    application.onCreate();
    assertEquals(Uri.parse(DEBUG), AppSettings.url);
  }
}
