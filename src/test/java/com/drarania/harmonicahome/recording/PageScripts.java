// Stand-in for the WebView engine: takes the size its parent gives it and keeps every script the app evaluates.
package com.drarania.harmonicahome.recording;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
  /**
   * Shared by every WebView and every test because it is static; setUp clears it so reply() and
   * lastStateMessage() never see an earlier test's scripts.
   */
  static final List<String> all = new ArrayList<>();
  /**
   * The WebView this shadow belongs to; the layout methods below pass it to View's own methods.
   */
  @RealObject WebView view;

  @Implementation
  @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    // Recorded before delegating, so the list keeps evaluation order; readers scan from the end to
    // find the newest match.
    all.add(script);
    super.evaluateJavascript(script, callback);
  }

  @Implementation
  protected void onMeasure(int widthSpec, int heightSpec) {
    // Takes the spec sizes whatever their mode: a width spec of AT_MOST 1080 measures as exactly
    // 1080. setMeasuredDimension is protected on View, so it is reached by reflection.
    ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
        ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
        ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
  }

  @Implementation
  protected boolean setFrame(int left, int top, int right, int bottom) {
    // Runs View's setFrame under the name Robolectric's instrumentation gives it, so layout really
    // positions the WebView and its bounds are nonzero.
    return ReflectionHelpers.callInstanceMethod(View.class, view, "$$robo$$android_view_View$setFrame",
        ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
        ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
  }
}
