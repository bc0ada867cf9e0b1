// Stands in for CameraX's FutureChain with its package-private completer (b).
package E;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class d {
    public CallbackToFutureAdapter.Completer b;
}
