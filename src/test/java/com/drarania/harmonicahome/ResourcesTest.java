/*
 * Pins each integer id used in the code to its resource by name or value. A rename, removal or
 * renumbering then fails here instead of showing the wrong layout, color or string at run time.
 */
package com.drarania.harmonicahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;
import androidx.core.content.ContextCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers the code hard-codes resolve to the app's resources in the apk Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

  @Test
  public void hardCodedIdsResolve() {
    Application app = RuntimeEnvironment.getApplication();
    Resources res = app.getResources();
    // getResourceEntryName throws Resources.NotFoundException for an id that no longer exists, so
    // a vanished id also fails the test.
    assertEquals("activity_main", res.getResourceEntryName(2131427356));
    assertEquals("activity_web_page", res.getResourceEntryName(2131427357));
    assertEquals("fragment_web_page", res.getResourceEntryName(2131427374));
    assertEquals("web_pane", res.getResourceEntryName(2131427438));
    assertEquals(0xFF000000, app.getColor(2131034209));
    assertEquals(0xFFFFFFFF, app.getColor(2131034890));
    // This string is compared through its R.string entry, so only its id must match, not its text.
    assertEquals(app.getString(R.string.navigation_blocked), app.getString(2131755039));
    assertEquals("取消", app.getString(2131755053));
    assertEquals("确定", app.getString(2131755168));
    // Loading each drawable shows the id still names a drawable that inflates. Two of them are
    // also pinned to a name below.
    for (int id : new int[] {2131165338, 2131165414, 2131165415, 2131165416, 2131165417, 2131165418}) {
      assertNotNull(ContextCompat.getDrawable(app, id));
    }
    assertEquals("ic_notification", res.getResourceEntryName(2131165338));
    assertEquals("ic_play", res.getResourceEntryName(2131165418));
  }
}
