/*
 * Chooses, once at class load, how callbacks run: when android.os.Build can be loaded, instance
 * posts work to the main thread's Handler; otherwise work runs on thread pools.
 */
package app.location;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    public static final ExecutorProvider instance;

    // On Android, callbacks are delivered on the main thread
    static {
        ExecutorProvider executorProvider;

        try {
            // Loading this class only tests for the Android runtime.
            Class.forName("android.os.Build");
            executorProvider = new ExecutorProvider.MainThreadExecutorProvider();
        } catch (ClassNotFoundException e) {
            executorProvider = new ExecutorProvider();
        }

        instance = executorProvider;
    }

    public Executor getExecutor() {
        // Each call builds a new cached pool, so every dispatch gets its own pool.
        return Executors.newCachedThreadPool();
    }

    public static class MainThreadExecutorProvider extends ExecutorProvider {
        public MainThreadExecutorProvider() {
        }

        @Override
        public Executor getExecutor() {
            // Each call makes a new HandlerExecutor, but all of them post to the one main looper.
            return new ExecutorProvider.MainThreadExecutorProvider.HandlerExecutor();
        }

        public static class HandlerExecutor implements Executor {
            public final Handler handler = new Handler(Looper.getMainLooper());

            public HandlerExecutor() {
            }

            @Override
            public void execute(Runnable command) {
                this.handler.post(command);
            }
        }
    }
}
