// Stands in for camera-video's AudioSource with its private state and callback fields.
package audio;

import java.util.concurrent.Executor;

public class AudioSource {
    public int state;
    public Executor callbackExecutor;
    public app.media.CallbackAdapter audioCallback;
}
