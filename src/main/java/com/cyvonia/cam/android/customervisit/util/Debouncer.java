/*
 * Runs a Runnable on the main thread after a fixed delay and replaces any submission that is still
 * waiting, so only the last one in a burst runs. cancel drops the pending one without running it.
 */
package com.cyvonia.cam.android.customervisit.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * 自定义防抖管理类
 *
 */
public class Debouncer {

    private final long delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable currentRunnable;

    public Debouncer(long delay, TimeUnit unit) {
        this.delayMillis = unit.toMillis(delay);
    }

    /**
     * 提交一个 Runnable（防抖逻辑）
     */
    public void debounce(Runnable runnable) {
        // Removing the previous Runnable is what keeps only the latest call; with a 300 ms delay,
        // calls at 0 and 200 ms run just the second one, at 500 ms.
        if (currentRunnable != null) {
            handler.removeCallbacks(currentRunnable);
        }
        currentRunnable = runnable;
        handler.postDelayed(currentRunnable, delayMillis);
    }

    /**
     * 强制取消当前防抖请求（可选）
     */
    public void cancel() {
        if (currentRunnable != null) {
            handler.removeCallbacks(currentRunnable);
            currentRunnable = null;
        }
    }
}
