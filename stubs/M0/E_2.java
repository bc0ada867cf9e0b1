// Stands in for androidx.fragment's FragmentActivity host as its lambda reads it: W.R() = mFragments.noteStateNotSaved().
package M0;

import androidx.fragment.app.FragmentController;

public class E_2 {
    public Host W;

    public static class Host {
        public FragmentController controller;

        public void R() {
            controller.noteStateNotSaved();
        }
    }
}
