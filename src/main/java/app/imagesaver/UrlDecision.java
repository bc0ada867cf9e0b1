package app.imagesaver;

/**
 * What NavigationRules decides for an address: NoopDecision (load it in the WebView),
 * AllowedDecision (open it outside the app) or BlockedDecision (refuse it).
 */
public interface UrlDecision {
}
