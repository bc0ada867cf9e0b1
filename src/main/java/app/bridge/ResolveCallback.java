package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Reports the outcome of an operation to the page through
 * {@link WebBridge#sendResult}. Kind 0 is a recording operation, any other
 * kind is a save operation.
 */
public final class ResolveCallback extends Lambda implements Function1 {

    /** Selects which operation's outcome is reported. */
    public final int kind;

    /** Bridge that delivers the result to the page. */
    public final WebBridge bridge;

    /** Id of the pending call on the page. */
    public final int id;

    /**
     * The id is sent back unchanged with the result, so the page can match it to its pending call.
     */
    public ResolveCallback(WebBridge webBridge, int id, int kind) {
        super(1);
        this.kind = kind;
        this.bridge = webBridge;
        this.id = id;
    }

    @Override
    public final Object invoke(Object result) {
        switch (this.kind) {
            case 0:
                // A non-null throwable from exceptionOrNull marks a failure. Otherwise the unwrapped value
                // itself is sent to the page.
                Object value = ((f2.Result) result).value;
                Throwable failure = f2.Result.exceptionOrNull(value);
                int ok = 1;
                if (failure == null) {
                    // Success: the result value itself is sent as the message.
                } else {
                    String message = failure.getMessage();
                    // A failure without a message gets a fixed fallback text, so the page never
                    // receives a null message for a failed recording.
                    Object replacement = message != null ? message : "录制操作失败";
                    ok = 0;
                    value = replacement;
                }
                this.bridge.sendResult(this.id, value, ok != 0);
                return Unit.INSTANCE;
            default:
                Object saved = ((f2.Result) result).value;
                Throwable saveFailure = f2.Result.exceptionOrNull(saved);
                if (saveFailure == null) {
                    // A successful save sends null as the message, while a successful recording
                    // sends its value.
                    this.bridge.sendResult(this.id, null, true);
                    return Unit.INSTANCE;
                } else {
                    String saveMessage = saveFailure.getMessage();
                    WebBridge webBridge = this.bridge;
                    int callId = this.id;
                    // The same fallback rule as recording applies, but with the save-specific
                    // text.
                    if (saveMessage == null) {
                        saveMessage = "保存失败";
                    }
                    webBridge.sendResult(callId, saveMessage, false);
                    return Unit.INSTANCE;
                }
        }
    }
}
