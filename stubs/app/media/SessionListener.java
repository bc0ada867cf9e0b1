// Stands in for camera-video's encoder state observer (Observable.Observer) registered on an EncoderStateObservable.
package app.media;

public interface SessionListener {
}
