// Stands in for androidx.appcompat.widget.Toolbar's internal item-click listener, whose owner's
// MenuHostHelper keeps its menu providers in a private CopyOnWriteArrayList.
package app.popup;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PresenterImpl implements MenuPresenterCallback {
    public final Owner owner;

    public PresenterImpl(Owner owner) {
        this.owner = owner;
    }

    /** The toolbar. */
    public static final class Owner {
        public final MenuHost menuHost = new MenuHost();
    }

    /** The toolbar's MenuHostHelper. */
    public static final class MenuHost {
        public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    }
}
