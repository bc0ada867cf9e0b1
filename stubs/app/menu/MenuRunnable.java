// Stands in for the runnable androidx.appcompat.view.menu.CascadingMenuPopup posts on hover: it closes
// the menu shown after the hovered one.
package app.menu;

public final class MenuRunnable implements Runnable {
    public final Object owner;
    public final MenuItemHolder next;
    public final MenuCallback item;
    public final MenuEntry menu;

    public MenuRunnable(Object owner, MenuItemHolder next, MenuCallback item, MenuEntry menu) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        // Unlike CascadingMenuPopup, this never goes on to open the hovered item's sub-menu.
        if (next != null) {
            next.menu.close(false);
        }
    }
}
