// Stands in for the shrunk toString of camera-video's VideoEncoderSession.VideoEncoderState (states kept as ordinal + 1).
package app.media;

public final class StateNames {
    private static final String[] NAMES = {"NOT_INITIALIZED", "INITIALIZING", "PENDING_RELEASE", "READY", "RELEASED"};

    public static String describe(int state) {
        return state >= 1 && state <= NAMES.length ? NAMES[state - 1] : "null";
    }
}
