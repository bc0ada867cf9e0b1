/*
 * Maps each wire name the page sends to one action constant; the lookup table is filled once, when
 * the enum class is initialised.
 */
package app.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Actions the page can send through {@code KQHomeNative.postMessage}. BridgeMessageTask switches on
 * the ordinal, so the order of the constants is fixed; ordinal 4 has no handler.
 */
public enum NativeAction {
    SET_SESSION("setSession"),
    KEEP_SCREEN_ON("keepScreenOn"),
    OPEN_EXTERNAL("openExternal"),
    SAVE_IMAGE("saveImage"),
    SET_TITLE("setTitle"),
    PUSH_PAGE("pushPage"),
    POP_PAGE("popPage"),
    SWITCH_TAB("switchTab"),
    SET_WEB_FULL_SCREEN("setWebFullScreen"),
    PRACTICE_RECORDING("practiceRecording"),
    DEBUG_ACCOUNT("debugAccount");

    /** Name the page sends in the message's "action" field. */
    public final String wireName;

    /** Companion holder, checked for null before byName is read. */
    public static final Object registry = new Object();

    /** Actions keyed by their wire names. */
    public static final Map<String, NativeAction> byName = new LinkedHashMap<>();

    static {
        // values() follows declaration order and LinkedHashMap keeps insertion order, so byName
        // iterates in ordinal order; every wire name is distinct, so no entry replaces another.
        for (NativeAction action : values()) {
            byName.put(action.wireName, action);
        }
    }

    NativeAction(String wireName) {
        this.wireName = wireName;
    }
}
