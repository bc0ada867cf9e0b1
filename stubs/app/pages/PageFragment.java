// Stands in for androidx.fragment.app.Fragment (registry = its package-private mFragmentManager).
package app.pages;

import androidx.fragment.app.Fragment;

import app.fragments.FragmentRegistry;

public class PageFragment extends Fragment {
    public FragmentRegistry registry;
}
