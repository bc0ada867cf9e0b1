/*
 * Keeps the app's fixed base URI, a volatile current URI that starts equal to it, and a short
 * version name, and builds URIs by replacing the path, query and fragment of a given URI.
 */
package app.config;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class AppLinks {

    public static final Uri baseUri;
    public static volatile Uri currentUri;
    public static final String version; // version name up to the first '-'

    static {
        Uri mockUrl = Uri.parse("https://app.example");
        Intrinsics.checkNotNullExpressionValue(mockUrl, "parse(...)");
        baseUri = mockUrl;
        currentUri = baseUri;
        // No '-' occurs in "1.1.2", so the fallback is returned and version is "1.1.2".
        version = StringsKt.substringBefore("1.1.2", (char) 45, "1.1.2");
    }

    public static Uri withPath(String path, Uri relativeTo) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(relativeTo, "relativeTo");
        Uri.Builder builder = relativeTo.buildUpon().encodedPath(StringsKt.substringBefore(path, (char) 63, path));
        char c = '?';
        int queryStart = path.indexOf(c);
        String substring = (queryStart == -1) ? "" : path.substring(queryStart + 1, path.length());
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        String encodedQuery = substring.length() == 0 ? null : substring;
        Uri query = builder.encodedQuery(encodedQuery).fragment(null).build();
        Intrinsics.checkNotNullExpressionValue(query, "build(...)");
        return query;
    }
}
