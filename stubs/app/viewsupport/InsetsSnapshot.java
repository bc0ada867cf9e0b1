// Stands in for androidx.core.view.WindowInsetsCompat, which it holds.
package app.viewsupport;

import androidx.core.view.WindowInsetsCompat;

public final class InsetsSnapshot {
    public final WindowInsetsCompat insets;
    public final InsetsState state;

    public InsetsSnapshot(WindowInsetsCompat insets) {
        this.insets = insets;
        this.state = new InsetsState(insets);
    }

    /** The system window inset at the top. */
    public int getInsetTop() {
        return insets.getSystemWindowInsetTop();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof InsetsSnapshot && insets.equals(((InsetsSnapshot) other).insets);
    }

    @Override
    public int hashCode() {
        return insets.hashCode();
    }
}
