// Stands in for the default spec CameraX hands a wrapped image's dynamic range (UNSURE which class).
package app.camera;

public final class DefaultSpec {
    public static final DefaultSpec DEFAULT = new DefaultSpec();

    private DefaultSpec() {
    }
}
