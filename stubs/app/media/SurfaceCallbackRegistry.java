// Stands in for CameraX's SessionConfig.Builder (camera-core) as VideoCapture uses it.
package app.media;

public class SurfaceCallbackRegistry extends CallbackRegistry {
}
