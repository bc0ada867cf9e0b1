// Stands in for androidx.fragment.app.FragmentManager, which it holds.
package app.fragments;

import androidx.fragment.app.FragmentManager;

public final class FragmentRegistry {
    public final FragmentManager manager;

    public FragmentRegistry(FragmentManager manager) {
        this.manager = manager;
    }
}
