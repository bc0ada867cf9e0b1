package camera.preview;

/**
 * The ways a preview stream can be delivered.
 */
public enum StreamMode {
    PERFORMANCE(0),

    COMPATIBLE(1);

    /**
     * Stored explicitly, so the value stays fixed even if the constants are reordered.
     */
    public final int value;

    StreamMode(int value) {
        this.value = value;
    }
}
