// Stands in for camera-video's encoder input state observable with its private observer map and state.
package encoder;

import java.util.LinkedHashMap;
import java.util.Map;

public class EncoderStateObservable {
    public final Map observers = new LinkedHashMap();
    public stream.SessionState currentState;
}
