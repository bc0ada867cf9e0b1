// Stands in for camera-view androidx.camera.view.PreviewView.StreamState (same constants).
package camera.preview;

import androidx.camera.view.PreviewView;

public enum StreamState {
    IDLE(PreviewView.StreamState.IDLE),
    STREAMING(PreviewView.StreamState.STREAMING);

    public final PreviewView.StreamState state;

    StreamState(PreviewView.StreamState state) {
        this.state = state;
    }
}
