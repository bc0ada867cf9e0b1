/*
 * Stateless singleton decision whose only instance is INSTANCE, so an identity comparison
 * identifies it.
 */
package app.imagesaver;

/** The WebView loads the address itself; nothing else is done. */
public final class NoopDecision implements UrlDecision {
    public static final NoopDecision INSTANCE = new NoopDecision();

    private NoopDecision() {
    }

    public final String toString() {
        return "Allow";
    }
}
