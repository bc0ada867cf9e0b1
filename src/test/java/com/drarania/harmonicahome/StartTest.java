/*
 * Compares Start.start's result as one whole list, so an extra, missing or reordered tab fails the
 * equality. It then confirms the launcher class and that tab_0 alone is not hidden.
 */
package com.drarania.harmonicahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import app.config.AppSettings;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start as the README runs it: the launcher shows the 4 tabs, only the first one visible. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's sandbox: ProcessLifecycleOwner is set up once per sandbox
public class StartTest {

  @Test
  public void startLoadsFourTabsAndShowsTheFirst() throws Exception {
    // AppSettings.url is static and outlives a test, so it is cleared first. Otherwise the tabs
    // would load from whatever address an earlier test set.
    AppSettings.url = null;
    ActivityController<?>[] controller = new ActivityController<?>[1];
    assertEquals(Arrays.asList("https://app.example/score", "https://app.example/tools",
        "https://app.example/mine/practice", "https://app.example/mine"), Start.start(controller));
    FragmentActivity activity = (FragmentActivity) controller[0].get();
    assertTrue(activity instanceof com.drarania.harmonicahome.root.MainActivity);
    assertFalse(activity.getSupportFragmentManager().findFragmentByTag("tab_0").isHidden());
    // Tabs 1 to 3 are created with the activity but kept hidden, which is why Start could still
    // read their loaded addresses.
    for (int i = 1; i < 4; i++) {
      assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab_" + i).isHidden());
    }
  }
}
