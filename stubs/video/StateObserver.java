// Stands in for a CameraX state observer.
package video;

public interface StateObserver {
}
