// Stands in for CameraX's SequentialExecutor; hands on to CameraXExecutors.newSequentialExecutor.
package util;

import androidx.camera.core.impl.utils.executor.CameraXExecutors;

import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
    private final Executor delegate;

    public SerialExecutor(Executor executor) {
        this.delegate = CameraXExecutors.newSequentialExecutor(executor);
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
