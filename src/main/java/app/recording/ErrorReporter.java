/*
 * Runnable that passes a stored Throwable to PracticeRecording.fail when run, so an error raised
 * elsewhere is reported on whichever thread runs this task.
 */
package app.recording;

/** 把错误交给录制流程统一上报。 */
public final class ErrorReporter implements Runnable {

    public final int kind;
    public final Throwable error;

    public ErrorReporter(int kind, Throwable error) {
        this.kind = kind;
        this.error = error;
    }

    @Override
    public void run() {
        // Every kind, 0 or any other, takes the same path to fail.
        switch (kind) {
            case 0: {
                PracticeRecording.INSTANCE.fail(error);
                return;
            }
            default: {
                PracticeRecording.INSTANCE.fail(error);
                return;
            }
        }
    }
}
