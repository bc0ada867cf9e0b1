// Stands in for CameraX androidx.camera.core.RetryPolicy.ExecutionState (field c = getCause()).
package app.media;

import androidx.camera.core.RetryPolicy;

public final class E_2 implements RetryPolicy.ExecutionState {
    public final int status;
    public final Object c;
    public final long executedTimeInMillis;
    public final int numOfAttempts;

    public E_2(int status, Throwable cause, long executedTimeInMillis, int numOfAttempts) {
        this.status = status;
        this.c = cause;
        this.executedTimeInMillis = executedTimeInMillis;
        this.numOfAttempts = numOfAttempts;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Throwable getCause() {
        return (Throwable) c;
    }

    @Override
    public long getExecutedTimeInMillis() {
        return executedTimeInMillis;
    }

    @Override
    public int getNumOfAttempts() {
        return numOfAttempts;
    }
}
