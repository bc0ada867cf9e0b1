// Stands in for CameraX androidx.camera.core.impl.utils.futures.FutureChain, to which it hands on.
package futures;

import androidx.camera.core.impl.utils.futures.FutureChain;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Offers only the ListenableFuture methods, each handed on to the wrapped future; unlike
 * FutureChain, it has no transform, transformAsync or addCallback.
 */
public class ChainedFuture implements ListenableFuture<Object> {
    public final ListenableFuture<Object> delegate;

    public ChainedFuture(ListenableFuture<Object> delegate) {
        this.delegate = delegate;
    }

    public static ChainedFuture from(ListenableFuture future) {
        return new ChainedFuture(FutureChain.from(future));
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        delegate.addListener(listener, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }
}
