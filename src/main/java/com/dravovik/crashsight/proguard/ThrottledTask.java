/*
 * Tracks one pending post to a Handler and measures whether it has run within a time budget.
 * schedule posts the task and starts the clock; run, executed on the handler's looper, marks it
 * idle again and restores the initial delay. isExpired and getState compare elapsed uptime against
 * delay. extend raises delay to Long.MAX_VALUE so the current post never counts as expired.
 */
package com.dravovik.crashsight.proguard;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class ThrottledTask implements Runnable {

    private final Handler handler;
    private final String tag;
    private final long initialDelay;
    private long startTime;
    private long delay;
    private boolean idle;

    ThrottledTask(Handler handler, String tag, long delay) {
        this.handler = handler;
        this.tag = tag;
        this.delay = delay;
        this.initialDelay = delay;
        this.idle = true;
    }

    public void schedule() {
        // While a post is still pending, further calls do nothing, so the handler never holds two
        // copies of this task.
        if (!idle) {
            return;
        }
        idle = false;
        startTime = SystemClock.uptimeMillis();
        handler.post(this);
    }

    public boolean isExpired() {
        // Uses a strict comparison: with delay 5000, 5000 ms elapsed is not expired but 5001 ms
        // is, while getState already returns 3 at 5000.
        return !idle && SystemClock.uptimeMillis() - startTime > delay;
    }

    /**
     * Returns 0 when idle, 1 while elapsed time is below delay, and 3 once it has reached or
     * passed delay.
     */
    public int getState() {
        if (idle) {
            return 0;
        } else {
            if ((SystemClock.uptimeMillis() - startTime) < delay) {
                return 1;
            } else {
                return 3;
            }
        }
    }

    public final String getTag() {
        return tag;
    }

    public final Looper getLooper() {
        return handler.getLooper();
    }

    @Override
    public void run() {
        idle = true;
        delay = initialDelay;
    }

    public void extend(long delay) {
        // No uptime difference can exceed Long.MAX_VALUE, so isExpired stays false until run
        // restores initialDelay.
        this.delay = Long.MAX_VALUE;
    }

}
