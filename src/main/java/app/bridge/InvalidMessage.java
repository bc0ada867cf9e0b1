/*
 * One shared instance stands for every rejected message, so it can be compared by identity.
 */
package app.bridge;

/**
 * Outcome for a message that is not a JSON object or carries no action.
 */
public final class InvalidMessage {
    public static final InvalidMessage INSTANCE = new InvalidMessage();

    private InvalidMessage() {
    }

    @Override
    public final String toString() {
        return "InvalidMessage";
    }
}
