package app.shared;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

/** Reselecting the current tab does nothing (the page is not reloaded). */
public final class ReselectListener implements NavigationBarView.OnItemReselectedListener {
    public final int kind;

    public ReselectListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onNavigationItemReselected(MenuItem item) {
    }
}
