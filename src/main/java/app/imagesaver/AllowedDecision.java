/*
 * Stateless singleton decision, so callers can compare it by identity with INSTANCE.
 */
package app.imagesaver;

/** The address is allowed out of the app: it is opened externally, not in the WebView. */
public final class AllowedDecision implements UrlDecision {
    public static final AllowedDecision INSTANCE = new AllowedDecision();

    private AllowedDecision() {
    }

    public final String toString() {
        return "External";
    }
}
