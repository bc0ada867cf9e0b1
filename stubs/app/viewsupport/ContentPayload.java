// Stands in for androidx.core.view.ContentInfoCompat (its constructor taking the Compat is package-private);
// toContentInfoCompat() hands on to the public ContentInfoCompat.
package app.viewsupport;

import androidx.core.view.ContentInfoCompat;

import app.content.ContentDelegate;

public final class ContentPayload {
    public final ContentDelegate compat;

    public ContentPayload(ContentDelegate compat) {
        this.compat = compat;
    }

    public ContentInfoCompat toContentInfoCompat() {
        return ContentInfoCompat.toContentInfoCompat(compat.getContentInfo());
    }
}
