package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.config.AppLinks;
import com.drarania.harmonicahome.web.WebPageActivity;

import kotlin.jvm.internal.Intrinsics;

/** Pushes a page: opens a path (with its query) of the current site in a new WebPageActivity. */
public final class Closeables {
    private Closeables() {
    }

    /** The path is taken on the origin of current, so a debug home address is kept. */
    public static void openPath(Context context, String path, Uri current) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(current, "current");
        Uri target = AppLinks.withPath(path, current);
        context.startActivity(new Intent(context, WebPageActivity.class).putExtra("url", target.toString()).putExtra("path", path));
    }
}
