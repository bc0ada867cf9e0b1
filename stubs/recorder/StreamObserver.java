// Stands in for camera-video's audio stream state observer.
package recorder;

public interface StreamObserver {
}
