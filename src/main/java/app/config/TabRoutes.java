package app.config;

import collections.ListUtil;

import java.util.List;

/**
 * Paths that should be treated as top-level tab destinations.
 */
public abstract class TabRoutes {
    /**
     * Entries are exact strings, so "/mine/practice" is listed apart from "/mine".
     */
    public static final List<String> tabPaths = ListUtil.listOf(new String[]{
            "/score",
            "/tools",
            "/mine/practice",
            "/mine"
    });
}
