// Stands in for camera-video's encoder input state value.
package stream;

public class SessionState {
}
