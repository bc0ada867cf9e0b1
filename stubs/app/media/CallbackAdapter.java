// Stands in for shrunk CameraX callback lambdas (camera-core LiveDataObservable adapter with its LiveData as subject;
// camera-video Recorder/AudioSource FutureCallbacks).
package app.media;

public class CallbackAdapter {
    public Object subject;
    public final Object owner;
    public final Object arg;
    public final int kind;

    public CallbackAdapter(Object owner, Object arg, int kind, boolean flag) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }
}
