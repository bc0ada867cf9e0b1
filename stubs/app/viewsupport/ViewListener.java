// Stands in for androidx.core.view.accessibility.AccessibilityViewCommand (Material's swipe "dismiss" action).
package app.viewsupport;

import android.view.View;

public interface ViewListener {
    boolean tryDismiss(View view);
}
