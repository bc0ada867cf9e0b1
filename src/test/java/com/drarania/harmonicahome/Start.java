/*
 * start is shared with StartTest and stores the controller in out[0], so callers can reach the
 * activity after setup(). Tabs are found by the tags tab_0, tab_1 and so on up to the first
 * missing one, so the count is not fixed here. Every tab's view must be a WebPane. run then draws
 * the shown window into a bitmap and saves it as PNG.
 */
package com.drarania.harmonicahome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.drarania.harmonicahome.web.WebPane;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: Robolectric creates the Application named in the manifest, then
 * this starts the manifest's launcher activity, prints the address each tab loaded and writes a
 * screenshot of the window to target/start.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  /** Starts the launcher activity as the system would; returns the tab addresses it loaded. */
  static List<String> start(ActivityController<?>[] out) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The system creates the manifest's providers with the process (Robolectric only on first
    // use): androidx.startup's provider starts ProcessLifecycleOwner.
    app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".androidx-startup").close();
    // The launch intent comes from the manifest, so the test follows whichever activity is
    // declared as launcher. With none, launch is null and the next line throws
    // NullPointerException.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> launcher =
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    // setup() drives create, start, postCreate, resume and visible, so the tab fragments are
    // attached before the tag lookup.
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
    out[0] = controller;
    FragmentActivity activity = (FragmentActivity) controller.get();
    List<String> loaded = new ArrayList<>();
    for (int i = 0; ; i++) {
      Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("tab_" + i);
      if (tab == null) break;
      WebView webView = ((WebPane) tab.requireView()).webView;
      // The shadow records the last loadUrl, so a tab that never loaded yields null here.
      loaded.add(shadowOf(webView).getLastLoadedUrl());
      System.out.println("tab_" + i + (tab.isHidden() ? " (hidden): " : " (shown): ") + loaded.get(i));
    }
    return loaded;
  }

  @Test
  public void run() throws Exception {
    ActivityController<?>[] controller = new ActivityController<?>[1];
    start(controller);
    View window = controller[0].get().getWindow().getDecorView();
    // createBitmap throws for a width or height of 0, so the decor view must have been measured
    // and laid out by setup().
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    File png = new File("target/start.png");
    // The target directory must already exist, or FileOutputStream throws FileNotFoundException.
    // The quality value 100 has no effect on PNG, which is lossless.
    try (FileOutputStream stream = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("screenshot: " + png.getAbsolutePath());
  }
}
