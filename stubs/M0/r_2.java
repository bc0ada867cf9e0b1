// Stands in for androidx.fragment's DialogFragment with its private mShowsDialog (P0) and mDialog (T0); Q = requireView.
package M0;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public class r_2 extends DialogFragment {
    /**
     * Plain fields, separate from DialogFragment's own private state; setShowsDialog and the
     * dialog it builds never change them.
     */
    public boolean P0;
    public Dialog T0;

    public View Q() {
        return requireView();
    }
}
