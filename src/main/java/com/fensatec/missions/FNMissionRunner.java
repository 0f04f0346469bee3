/*
 * Runs the same loop as the data runner, but for FNMissions.IMission. A dedicated thread takes
 * missions from the front of its deque, performs each one, then sleeps 50 ms.
 */
package com.fensatec.missions;

import android.util.Log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class FNMissionRunner extends Thread implements Thread.UncaughtExceptionHandler {

    static final String Tag = FNMissionRunner.class.getSimpleName();
    private BlockingDeque<FNMissions.IMission> queue;

    public FNMissionRunner(BlockingDeque<FNMissions.IMission> queue) {
        this.queue = queue;
        if (queue == null) {
            this.queue = new LinkedBlockingDeque<>();
        }
    }

    @Override
    public void run() {
        // Logs the deque's size and its toString contents once at start, and again on every pass.
        Log.d(Tag, "FN-queue_run:" + this.queue.size() + ", " + this.queue);
        setUncaughtExceptionHandler(this);

        while (true) {
            try {
                Log.d(Tag, "FN-queue_lentgh:" + this.queue.size() + this.queue);
                FNMissions.IMission m = queue.takeFirst();
                // Exceptions, interrupts included, are caught below and the loop resumes, so one
                // failing mission never stops the queue.
                m.perform();
                sleep(50);
            } catch (InterruptedException e) {
                Log.d(Tag, "FN-interrupted: " + e.getMessage());
            } catch (Throwable thr) {
                Log.d(Tag, "FN-uncaught exception2: " + thr.getMessage());
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.d(Tag, "FN-uncaught exception: " + e.getMessage());
    }
}
