/*
 * Runs a callback once after a quiet period: each schedule call cancels the previously posted task
 * and posts a new one, so only the last call in a burst fires. The Handler uses the constructing
 * thread's looper, which also runs the callback.
 */
package com.prilanor.translate.screen.c;

import android.os.Handler;

public class Debouncer {
    Handler handler;
    DebounceCallback callback;
    Runnable pendingTask;

    public interface DebounceCallback {
        public void onElapsed();
    }

    public Debouncer(DebounceCallback cb) {
        callback = cb;
        handler = new Handler();
    }

    public void schedule(int delay) {
        if (pendingTask != null) handler.removeCallbacks(pendingTask);
        pendingTask = new Runnable() {
            @Override
            public void run() {
                callback.onElapsed();
            }
        };
        handler.postDelayed(pendingTask, delay);
    }
}
