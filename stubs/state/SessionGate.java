// Stands in for a CameraX holder whose active flag picks one of two runnables.
package state;

public class SessionGate {
    public volatile boolean active;
}
