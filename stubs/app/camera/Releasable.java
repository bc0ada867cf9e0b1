// Stands in for a camera2 session resource released on close (CameraX internal).
package app.camera;

public interface Releasable {
    void release();
}
