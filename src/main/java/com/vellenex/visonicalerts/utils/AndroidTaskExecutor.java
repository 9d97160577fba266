/*
 * AndroidTaskExecutor runs a task repeatedly on an Android Handler's thread. schedule wraps the
 * task in a HandlerRunnable and posts it at once, so the first run happens without the delay. Each
 * run re-posts the same wrapper with postDelayed until the CancellationHandler reports canceled.
 */
package com.vellenex.visonicalerts.utils;

import android.os.Handler;

/**
 * Android implementation of {@link BackgroundTaskExecutor}. Executes tasks on the thread of the
 * given Handler, repeating them with the given delay until canceled.
 **/

public class AndroidTaskExecutor implements BackgroundTaskExecutor {

    private final Handler handler;

    public AndroidTaskExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void schedule(Runnable task, int delay, CancellationHandler cancellationHandler) {
        // With a delay of 1000, the task runs right away and then about every 1000 ms after that.
        handler.post(new HandlerRunnable(handler, task, delay, cancellationHandler));
    }


    /**
     * The same instance re-posts itself after each run, so one object carries a whole repeating
     * chain.
     */
    private static final class HandlerRunnable implements Runnable {

        private final Handler handler;
        private final Runnable task;
        private final int delay;
        private final CancellationHandler cancellationHandler;

        public HandlerRunnable(Handler handler, Runnable task, int delay, CancellationHandler cancellationHandler) {
            this.handler = handler;
            this.task = task;
            this.delay = delay;
            this.cancellationHandler = cancellationHandler;
        }

        @Override
        public void run() {
            // Cancellation is checked before each run. Once canceled, nothing is re-posted and the
            // chain ends after at most one pending post.
            if(!cancellationHandler.isCanceled()) {
                task.run();
                handler.postDelayed(this, delay);
            }
        }
    }
}
