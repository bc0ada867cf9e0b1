/*
 * Checks that when the WebView reports document-start script support, the first tab's page hands
 * its injected script to WebViewCompat once, for exactly the allowlisted origins, and does not
 * evaluate it again when a page starts. Two Robolectric shadows report DOCUMENT_START_SCRIPT as
 * the only supported feature and record the script and origin set they receive in static fields.
 * The test then compares those fields with OriginAllowlist. The debug home is set before the
 * activity starts so that its origin should be in the set, and reset() clears it afterwards.
 */
package com.drarania.harmonicahome.web;

import static com.drarania.harmonicahome.web.WebJobsTest.DEBUG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;
import androidx.webkit.ScriptHandler;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import app.config.AppSettings;
import app.imagesaver.OriginAllowlist;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 6 where the WebView supports document-start scripts: the page scripts go in once, for the allowed origins. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.webkit",
    shadows = {DocumentStartTest.Feature.class, DocumentStartTest.Compat.class})
public class DocumentStartTest {
  // Written by Compat.addDocumentStartJavaScript; the shadow methods are static and have no handle
  // on the test instance, so the values pass through static fields.
  static String script;
  static Set<String> origins;

  /** Stand-in for a device WebView that reports document-start script support. */
  @Implements(WebViewFeature.class)
  public static class Feature {
    @Implementation
    protected static boolean isFeatureSupported(String feature) {
      // Only this one feature reports true; every other feature query gets false.
      return WebViewFeature.DOCUMENT_START_SCRIPT.equals(feature);
    }
  }

  /** Stand-in for the device WebView taking a document-start script: it keeps what it was given. */
  @Implements(WebViewCompat.class)
  public static class Compat {
    @Implementation
    protected static ScriptHandler addDocumentStartJavaScript(WebView view, String s, Set<String> o) {
      script = s;
      origins = o;
      return null;
    }
  }

  @After
  public void reset() {
    // AppSettings.url is static, so leaving the debug home set would carry it into later tests in
    // the same process.
    AppSettings.url = null;
  }

  @Test
  public void scriptsInjectedAtDocumentStartForAllowedOrigins() {
    AppSettings.url = Uri.parse(DEBUG);
    WebPane p = WebJobsTest.pane(WebJobsTest.main().get(), 0);
    assertTrue(p.documentStartInjected);
    // assertSame demands the very string object from the allowlist, not merely equal text.
    assertSame(OriginAllowlist.injectedScript.getValue(), script);
    assertEquals(OriginAllowlist.allowedOrigins(), origins);
    assertTrue(origins.contains(DEBUG));
    p.webViewClient.onPageStarted(p.webView, DEBUG + "/score", null);
    // With document start handled, onPageStarted must not evaluate the script again, so the last
    // evaluated JavaScript stays null.
    assertNull(WebJobsTest.web(p).getLastEvaluatedJavascript());
  }
}
