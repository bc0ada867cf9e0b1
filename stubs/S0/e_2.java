// Stands in for androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback (c = onResultReceived, f = diagnostic).
package S0;

import java.io.Serializable;

public interface e_2 {
    void c(int code, Serializable data);

    void f();
}
