// Stands in for androidx.concurrent.futures.CallbackToFutureAdapter.Resolver (under the shrunk method name e).
package e0;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public interface j_2 {
    Object e(CallbackToFutureAdapter.Completer completer);
}
