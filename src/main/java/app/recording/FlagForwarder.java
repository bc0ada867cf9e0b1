/*
 * Adapts one-argument callbacks by mode: modes 0 and 1 AND the stored flag with an incoming
 * Boolean and pass the result to the wrapped Function1, while any other mode unwraps a Result and
 * hands its value, the stored RecordingWork and the flag to a RecordingFinalizer.
 */
package app.recording;

import f2.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FlagForwarder extends Lambda implements Function1 {
    public final boolean flag;
    public final Object target;
    public final int mode;

    public FlagForwarder(int i, Object obj, boolean z) {
        super(1);
        mode = i;
        target = obj;
        flag = z;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                boolean z = (Boolean) obj;
                boolean value = this.flag && z;
                ((Function1) this.target).invoke(value);
                return Unit.INSTANCE;

            case 1:
                boolean z2 = (Boolean) obj;
                boolean value2 = this.flag && z2;
                ((Function1) this.target).invoke(value2);
                return Unit.INSTANCE;

            default:
                Object result = ((Result) obj).value;
                // Queued on the shared I/O executor, so finalizing runs off the calling thread.
                PracticeRecording.ioExecutor.execute(new RecordingFinalizer((RecordingWork) target, result, flag));
                return Unit.INSTANCE;
        }
    }
}
