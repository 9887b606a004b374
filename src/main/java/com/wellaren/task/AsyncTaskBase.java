/*
 * Background task runner. execute runs onPreExecute on the caller's thread, queues doInBackground
 * on one shared worker thread, and posts onPostExecute, or onCancelled after a RuntimeException,
 * to the main looper. status moves from PENDING to RUNNING at execute and to FINISHED after the
 * final callback.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, one task after another in the order they were started,
 * and hands its result to onPostExecute on the main thread.
 */
public abstract class AsyncTaskBase {
    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    /**
     * One thread for the whole process, so a slow task delays every task queued after it.
     */
    private static final Executor SERIAL = Executors.newSingleThreadExecutor();

    /**
     * Written on the calling thread and on the main thread, hence volatile.
     */
    public volatile TaskStatus status = TaskStatus.PENDING;

    /**
     * params are accepted but never used.
     */
    public final void execute(Void... params) {
        status = TaskStatus.RUNNING;
        // Runs before queuing, on whichever thread called execute.
        onPreExecute();
        // The handler targets the main looper whatever thread execute is called on.
        final Handler main = new Handler(Looper.getMainLooper());
        SERIAL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // doInBackground cannot throw checked exceptions, so only RuntimeException is
                    // caught; an Error is not caught and no callback follows.
                    final Object result = doInBackground();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                            status = TaskStatus.FINISHED;
                        }
                    });
                } catch (final RuntimeException ex) {
                    // A task that throws ends without a result.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // onPostExecute is skipped, so a task that must react to a missing
                            // result has to do it here.
                            onCancelled();
                            status = TaskStatus.FINISHED;
                        }
                    });
                }
            }
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
