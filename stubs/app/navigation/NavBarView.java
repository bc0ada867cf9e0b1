// Stands in for Material NavigationBarView's private selectedListener (navigationListener) and
// reselectedListener fields, recorded as they are set; the view itself is the real one.
package app.navigation;

import android.content.Context;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class NavBarView extends BottomNavigationView {
    public OnItemSelectedListener navigationListener;
    public Object reselectListener;

    public NavBarView(Context context) {
        super(context);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener);
        this.navigationListener = listener;
    }

    @Override
    public void setOnItemReselectedListener(OnItemReselectedListener listener) {
        super.setOnItemReselectedListener(listener);
        this.reselectListener = listener;
    }
}
