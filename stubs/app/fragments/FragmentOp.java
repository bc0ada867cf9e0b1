// Stands in for the package-private androidx.fragment.app.FragmentTransaction.Op (cmd 4 = hide, 5 = show).
package app.fragments;

import app.pages.PageFragment;

public final class FragmentOp {
    public final int cmd;
    public final PageFragment fragment;

    public FragmentOp(int cmd, PageFragment fragment) {
        this.cmd = cmd;
        this.fragment = fragment;
    }
}
