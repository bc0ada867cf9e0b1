// Stands in for an entry of androidx.core.view.MenuHostHelper's private provider list.
package app.fragments;

public final class ListenerEntry {
    public final Listener listener;

    public ListenerEntry(Listener listener) {
        this.listener = listener;
    }

    /** A menu provider's item-selected call. */
    public interface Listener {
        boolean handle();
    }
}
