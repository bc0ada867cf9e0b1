// Stands in for a CameraX holder whose open flag picks one of two runnables.
package video;

public class GateState {
    public volatile boolean open;
}
