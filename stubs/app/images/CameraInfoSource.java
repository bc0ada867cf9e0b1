// Stands in for CameraX androidx.camera.core.ImageProxy (the members the wrapper reads).
package app.images;

public interface CameraInfoSource {
    int getWidth();

    int getHeight();

    Range getDynamicRange();

    /** The image's dynamic range. */
    interface Range {
        Object getSpec();
    }
}
