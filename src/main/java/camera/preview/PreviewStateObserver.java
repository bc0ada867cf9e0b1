/*
 * Turns camera state changes into preview stream states published through a LiveData. Closing or
 * released states set IDLE and cancel the pending future chain; opening states, once per streaming
 * run, set IDLE and start an asynchronous chain of three stages. The streaming flag and the future
 * field link these calls, and setState keeps the last value under the object lock so a repeated
 * value is not posted again.
 */
package camera.preview;

import androidx.lifecycle.MutableLiveData;

import app.media.CameraCallback;
import app.media.CameraConfig;
import app.media.CameraState;
import app.media.DispatchHolder;
import app.media.OpenTask;
import app.media.StateCallback;

import functions.ObserverFunction;

import futures.ChainedFuture;
import futures.FutureUtil;
import futures.TransformedFuture;

import support.CameraSupport;

import util.ActionCall;
import util.CameraUtil;

import java.util.ArrayList;

/** An internal class that observes the state of the preview stream. */
public final class PreviewStateObserver implements StateCallback {

    private static final String TAG = "StreamStateObserver";

    public final CameraConfig camera;
    // Holder of the preview stream state.
    public final MutableLiveData stateLiveData;

    public final Scheduler scheduler;

    public boolean streaming = false;

    public StreamState state;

    public ChainedFuture future;

    /** Creates a PreviewStateObserver object. */
    public PreviewStateObserver(
            CameraConfig camera,
            MutableLiveData previewStreamState,
            Scheduler scheduler) {
        this.camera = camera;
        this.stateLiveData = previewStreamState;
        this.scheduler = scheduler;
        // Locked because setState reads and writes state under the same monitor.
        synchronized (this) {
            this.state = (StreamState) previewStreamState.getValue();
        }
    }

    @Override
    public final void onError(Throwable t) {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
        setState(StreamState.IDLE);
    }

    @Override
    public final void onStateChanged(Object stateObject) {
        CameraState state = (CameraState) stateObject;
        if (state == CameraState.CLOSING
                || state == CameraState.CLOSED
                || state == CameraState.RELEASED
                || state == CameraState.RELEASING) {
            setState(StreamState.IDLE);
            // The flag makes the cancel happen once per run, and clearing it lets a later opening
            // state start a new chain.
            if (streaming) {
                this.streaming = false;
                if (future != null) {
                    future.cancel(false);
                    future = null;
                }
            }
        } else if (state == CameraState.OPENING
                || state == CameraState.OPEN
                || state == CameraState.PENDING_OPEN) {
            if (!streaming) {
                setState(StreamState.IDLE);
                // The same list goes to the first stage and to the final callback, so both work on
                // one shared instance.
                ArrayList list2 = new ArrayList<>();
                CameraConfig camera = this.camera;
                ChainedFuture chain = ChainedFuture.from(CameraUtil.getFuture(
                        new OpenTask(this, camera, list2, 4)));
                // Stages run on the direct executor, so each runs on the thread that completed the
                // one before it.
                TransformedFuture transformed = FutureUtil.transform(
                        chain, new CameraCallback(8, this), CameraSupport.directExecutor());
                future = FutureUtil.transform(
                        transformed, new DispatchHolder(4, new ObserverFunction(1, this)), CameraSupport.directExecutor());

                FutureUtil.addCallback(future, new ActionCall(this, list2, camera, 20), CameraSupport.directExecutor());
                streaming = true;
            }
        }
    }

    public final void setState(StreamState state) {
        synchronized (this) {
            // An equal state returns here with no log and no post.
            if (this.state.equals(state)) {
                return;
            }
            this.state = state;
        }
        CameraSupport.debug(TAG, "Update Preview stream state to " + state);
        // postValue lets this run off the main thread; LiveData delivers the value on the main
        // thread.
        stateLiveData.postValue(state);
    }
}
