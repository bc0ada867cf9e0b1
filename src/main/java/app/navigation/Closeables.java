package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import app.config.AppLinks;
import app.imagesaver.BlockedDecision;
import app.imagesaver.NavigationRules;
import com.drarania.harmonicahome.web.WebPageActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pushes a page: opens a path (with its query) of the current site in a new WebPageActivity. A
 * blocked path opens nothing and shows the notice a blocked link gets.
 */
public final class Closeables {
    private Closeables() {
    }

    /** The path is taken on the origin of current, so a debug home address is kept. */
    public static void openPath(Context context, String path, Uri current) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(current, "current");
        Uri target = AppLinks.withPath(path, current);
        if (NavigationRules.decide(target) instanceof BlockedDecision) {
            new AlertDialog.Builder(context).setMessage(2131755039).setPositiveButton(2131755168, null).show();
            return;
        }
        context.startActivity(new Intent(context, WebPageActivity.class).putExtra("url", target.toString()).putExtra("path", path));
    }
}
