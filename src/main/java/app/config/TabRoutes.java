package app.config;

import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * Paths that should be treated as top-level tab destinations.
 */
public abstract class TabRoutes {
    /**
     * Entries are exact strings, so "/mine/practice" is listed apart from "/mine".
     */
    public static final List<String> tabPaths = CollectionsKt.listOf(new String[]{
            "/score",
            "/tools",
            "/mine/practice",
            "/mine"
    });
}
