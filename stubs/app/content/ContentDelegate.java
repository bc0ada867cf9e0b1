// Stands in for androidx.core.view.ContentInfoCompat.Compat (package-private).
package app.content;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Lacks the library interface's link URI and extras accessors.
 */
public interface ContentDelegate {
    ContentInfo getContentInfo();

    ClipData getClipData();

    int getFlags();

    int getSource();
}
