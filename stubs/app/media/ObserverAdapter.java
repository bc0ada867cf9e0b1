// Stands in for camera-core's package-private LiveDataObservable.LiveDataObserverAdapter.
package app.media;

import androidx.lifecycle.Observer;

public abstract class ObserverAdapter implements Observer {
}
