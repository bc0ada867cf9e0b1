// Stands in for CameraX's package-private ListFuture with its completer (f).
package E;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class n_2 {
    public CallbackToFutureAdapter.Completer f;
}
