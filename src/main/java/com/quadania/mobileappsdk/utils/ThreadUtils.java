/*
 * Runs background work on a shared fixed pool sized to the processor count plus one, then hands
 * the result to the main thread through a Handler. A SimpleTask carries the work, the result
 * callback and a cancel flag. The flag is checked before the work starts and again before the
 * result is delivered, so cancelling at any point before delivery suppresses onSuccess.
 */
package com.quadania.mobileappsdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService CPU_POOL =
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs doInBackground on the CPU pool, then onSuccess on the main thread unless cancelled. */
    public static <T> void executeByCpu(final SimpleTask<T> task) {
        CPU_POOL.execute(new Runnable() {
            @Override
            public void run() {
                // A task cancelled while still queued never runs its work.
                if (task.isCanceled()) {
                    return;
                }
                try {
                    final T result = task.doInBackground();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, since cancel can arrive while the
                            // work runs or while the post waits in the queue.
                            if (!task.isCanceled()) {
                                task.onSuccess(result);
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Any Throwable from the work, errors included, is only logged: onSuccess is
                    // skipped and the task gets no failure callback.
                    GiantSDKLog.getInstance().d("ThreadUtils", "task failed: " + e);
                }
            }
        });
    }

    public abstract static class SimpleTask<T> {
        /**
         * volatile because cancel is usually called from one thread while a pool thread and the
         * main thread read the flag.
         */
        private volatile boolean canceled;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void cancel() {
            canceled = true;
        }

        public boolean isCanceled() {
            return canceled;
        }
    }
}
