// Stands in for camera-video's EncoderImpl lambda that tells the encoder callback an event.
package encoder;

public final class CallbackTask implements Runnable {
    public final EncoderCallback callback;
    public final int kind;

    public CallbackTask(EncoderCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Always throws here instead of telling the callback the event.
        throw new UnsupportedOperationException("EncoderImpl internals are not public");
    }
}
