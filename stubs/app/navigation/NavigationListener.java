// Stands in for Material com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener.
package app.navigation;

import com.google.android.material.navigation.NavigationBarView;

public interface NavigationListener extends NavigationBarView.OnItemSelectedListener {
}
