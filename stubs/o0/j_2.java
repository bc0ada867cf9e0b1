// Stands in for androidx.core.app.NotificationCompat.Action as R8 left it in RecordingService: the
// stop action, with its icon and title folded into the one-argument constructor.
package o0;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class j_2 {
    public final Bundle a;
    public final IconCompat b;
    public final boolean c;
    public final boolean d;
    public final CharSequence e;
    public final PendingIntent f;

    public j_2(PendingIntent intent) {
        this.a = new Bundle();
        this.b = null;
        this.c = true;
        this.d = true;
        this.e = "\u7ed3\u675f";
        this.f = intent;
    }
}
