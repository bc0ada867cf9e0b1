// Stands in for camera-video's EncoderImpl internals: b = handleEncodeError, h_2 = its sequential executor.
package W;

import java.util.concurrent.Executor;

public class B_2 {
    public Executor h_2;

    /**
     * Always throws, whereas the real handleEncodeError runs its error handling.
     */
    public void b(int error, String message, Throwable cause) {
        throw new UnsupportedOperationException("EncoderImpl internals are not public");
    }
}
