/*
 * Runs missions one at a time on a dedicated thread. It takes each mission from the front of a
 * shared blocking deque and pauses 50 ms before the next.
 */
package com.fensatec.missions;

import android.util.Log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class FNDataMissionRunner extends Thread implements Thread.UncaughtExceptionHandler {

    static final String Tag = FNDataMissionRunner.class.getSimpleName();
    private BlockingDeque<FNDataMissions.IMission> queue;

    public FNDataMissionRunner(BlockingDeque<FNDataMissions.IMission> queue) {
        this.queue = queue;
        // Without a deque, the runner makes its own empty one.
        if (queue == null) {
            this.queue = new LinkedBlockingDeque<>();
        }
    }

    @Override
    public void run() {
        setUncaughtExceptionHandler(this);

        while (true) {
            try {
                Log.d(Tag, "queue_lentgh:" + this.queue.size());
                // Blocks until a mission arrives, and ignores the result of perform. Any
                // throwable, including an interrupt, is logged and the loop goes on, so the thread
                // never ends on its own.
                FNDataMissions.IMission m = queue.takeFirst();
                m.perform();
                sleep(50);
            } catch (InterruptedException e) {
                Log.d(Tag, "interrupted: " + e.getMessage());
            } catch (Throwable thr) {
                Log.d(Tag, "uncaught exception2: " + thr.getMessage());
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.d(Tag, "uncaught exception: " + e.getMessage());
    }
}
