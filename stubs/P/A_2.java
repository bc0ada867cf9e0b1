// Stands in for camera-video's Recorder internals: p = in-progress recording (l = its "already finalized" flag),
// B = active audio state, R/S = pending finalize error code and cause, i = finalizeInProgressRecording.
package P;

public class A_2 {
    public InProgress p;
    public Object B;
    public int R;
    public Throwable S;

    /**
     * Always throws, whereas the real finalizeInProgressRecording finalizes the recording.
     */
    public void i(int error, Throwable cause) {
        throw new UnsupportedOperationException("Recorder internals are not public");
    }

    public static class InProgress {
        public boolean l;
    }
}
