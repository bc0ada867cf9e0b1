/*
 * Lambda used in two ways. Its twelve static instances, kinds 0 to 11, are passed to
 * PracticeRecording.stop as the second argument; invoking any of them takes a Result and returns
 * Unit without acting on it. The no-argument constructor gives kind 12, which expects a Throwable
 * and passes it to PracticeRecording.fail. PlaybackTask supplies such an instance when it starts
 * camera recording.
 */
package app.recording;

import f2.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * 停止原因标记，作为回调时忽略结果；无参实例作为录制错误回调，把异常交给录制流程上报。
 */
public final class StopAction extends Lambda implements Function1 {

    /**
     * Set to 0 through 11 for the shared constants and to 12 for the error-reporting instance from
     * the no-argument constructor.
     */
    public final int kind;

    @Override
    public final Object invoke(Object result) {
        switch (this.kind) {
            // Kinds 0 to 11 all behave the same when invoked; they differ only in which constant
            // the caller passes to stop.
            case 0: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 1: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 2: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 3: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 4: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 5: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 6: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 7: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 8: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 9: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 10: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            case 11: {
                Object value = ((Result) result).value;
                return Unit.INSTANCE;
            }
            default: {
                // Unlike the other kinds, this one receives a bare Throwable rather than a Result,
                // and passing a Result here would fail the cast.
                Throwable error = (Throwable) result;
                PracticeRecording.INSTANCE.fail(error);
                return Unit.INSTANCE;
            }
        }
    }

    public StopAction() {
        super(1);
        this.kind = 12;
    }

    /**
     * The arity goes to Lambda; every constant below uses 1.
     */
    public StopAction(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    public static final StopAction RESET = new StopAction(1, 0);
    public static final StopAction COUNTDOWN_END = new StopAction(1, 1);
    public static final StopAction STOP = new StopAction(1, 2);
    public static final StopAction RECORDING_ERROR = new StopAction(1, 3);
    public static final StopAction OUTPUT_CHANGED = new StopAction(1, 4);
    public static final StopAction INPUT_CHANGED = new StopAction(1, 5);
    public static final StopAction PERMISSION_DENIED = new StopAction(1, 6);
    public static final StopAction CAMERA_CLOSED = new StopAction(1, 7);
    public static final StopAction TIMEOUT = new StopAction(1, 8);
    public static final StopAction CANCELLED = new StopAction(1, 9);
    public static final StopAction FAILED = new StopAction(1, 10);
    public static final StopAction FINISHED = new StopAction(1, 11);
}
