package com.vellenex.visonicalerts.utils;

/**
 * The class acts as an abstraction between background tasks and an Android application's
 * foreground processing.
 *
 */
public interface BackgroundTaskExecutor {

    /**
     * Schedule a task to be run with a specified delay. A mechanism is provided to cancel scheduled
     * tasks.
     * @param task the Runnable to be scheduled
     * @param delay the delay in milliseconds
     * @param cancellationHandler mechanism to cancel this scheduled task
     */
    void schedule(Runnable task, int delay, CancellationHandler cancellationHandler);
}
