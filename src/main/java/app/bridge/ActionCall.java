/*
 * Holds one decoded page message in immutable fields, and toString prints all three.
 */
package app.bridge;

/**
 * One parsed bridge message: the optional request id, the action and its payload.
 */
public final class ActionCall {
    /** Request id, or null when the page expects no reply. */
    public final Integer id;

    public final NativeAction action;

    /** The message's payload: a JSONObject, String, Number, Boolean or null. */
    public final Object payload;

    /**
     * The last two arguments are the default-argument mask and marker of the compiled constructor;
     * every field is given, so they are not used.
     */
    public ActionCall(Integer id, NativeAction action, Object payload, int mask, boolean marker) {
        this.id = id;
        this.action = action;
        this.payload = payload;
    }

    @Override
    public final String toString() {
        // A null id prints as "id=null", so a message expecting no reply shows as, for example,
        // ActionCall(id=null, action=SET_TITLE, payload=Home).
        return "ActionCall(id=" + id + ", action=" + action + ", payload=" + payload + ")";
    }
}
