// Stands in for camera-video's package-private EncoderImpl.InputBufferImpl (f = terminated flag, g = presentation
// time, h = EOS flag, b = its terminate-future wiring, d = the terminate future).
package W;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicBoolean;

public class C_2 {
    public final AtomicBoolean f = new AtomicBoolean();
    public long g;
    public boolean h;
    public ListenableFuture d;

    public void b() {
        throw new UnsupportedOperationException("InputBufferImpl is not public");
    }
}
