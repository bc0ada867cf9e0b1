/*
 * Holds one shared static set of three action strings: products, purchase and restorePurchases.
 */
package app.bridge;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Names of the purchase-related actions.
 */
public abstract class AllowedActions {
    public static final Set allowedActions = SetsKt.setOf(
            new String[]{"products", "purchase", "restorePurchases"}
    );
}
