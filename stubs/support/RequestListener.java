// Stands in for camera2's RequestMonitor request listener.
package support;

public interface RequestListener {
}
