// Stands in for androidx.fragment.app.FragmentTransaction, handing on to one begun on the registry's manager.
package app.fragments;

import androidx.fragment.app.FragmentTransaction;

import app.pages.PageFragment;

public final class FragmentBatch {
    public final FragmentRegistry registry;
    public final FragmentTransaction transaction;

    public FragmentBatch(FragmentRegistry registry) {
        this.registry = registry;
        this.transaction = registry.manager.beginTransaction();
    }

    /** Op 5 shows the fragment, op 4 hides it. */
    public void addOp(FragmentOp op) {
        // Ops other than 4 (hide) and 5 (show) are silently dropped here, whereas a real
        // FragmentTransaction also carries add, remove, replace, attach and detach.
        if (op.cmd == 5) {
            transaction.show(op.fragment);
        } else if (op.cmd == 4) {
            transaction.hide(op.fragment);
        }
    }

    public void hide(PageFragment fragment) {
        transaction.hide(fragment);
    }

    public int commit() {
        return transaction.commit();
    }
}
