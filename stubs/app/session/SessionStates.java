// Stands in for CameraX camera2 CaptureSession.State (ordinal and name).
package app.session;

public final class SessionStates {
    private static final String[] NAMES = {"UNINITIALIZED", "INITIALIZED", "GET_SURFACE", "OPENING", "OPENED",
            "CLOSED", "RELEASING", "RELEASED"};

    private SessionStates() {
    }

    public static int getState(int state) {
        return state;
    }

    public static String getStateName(int state) {
        return NAMES[state];
    }
}
