// Stands in for camera-video's audio stream holder with its state observable.
package audio;

public class AudioStream {
    public StateObservable stateObservable;
}
