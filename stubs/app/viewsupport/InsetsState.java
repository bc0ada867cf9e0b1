// Stands in for androidx.core.view.WindowInsetsCompat.Impl (package-private), handing on to WindowInsetsCompat.
package app.viewsupport;

import androidx.core.view.WindowInsetsCompat;

public final class InsetsState {
    public final WindowInsetsCompat insets;

    public InsetsState(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    public boolean isConsumed() {
        return insets.isConsumed();
    }
}
