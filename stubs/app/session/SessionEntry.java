// Stands in for a camera2 synchronized capture session as its repository lists it (CameraX internal).
package app.session;

public class SessionEntry {
    public SessionRegistry registry;
}
