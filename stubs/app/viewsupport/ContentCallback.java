// Stands in for androidx.core.view.ContentInfoCompat.BuilderCompat (package-private).
package app.viewsupport;

import android.net.Uri;
import android.os.Bundle;

/**
 * Declares no setClip or setFlags, unlike ContentInfoCompat.BuilderCompat, which has both.
 */
public interface ContentCallback {
    ContentPayload build();

    void setLinkUri(Uri uri);

    void setSource(int source);

    void setExtras(Bundle extras);
}
