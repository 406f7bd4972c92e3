/*
 * TextView that counts down to an absolute end time in epoch milliseconds. It shows the whole
 * seconds left, rounded up, as HH:mm:ss on the main thread. setlongtime starts the chain, and each
 * tick reschedules itself for the next second boundary. Detaching from the window cancels the
 * chain, and attaching again restarts it from the stored end time.
 */
package com.dramevio.facecamera.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** Shows the time left until an end moment as HH:mm:ss, updated every second. */
public class CountdownsView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, endMillis - System.currentTimeMillis());
            // Rounds up. With 4500 ms left it shows 00:00:05; with 0 ms left it shows 00:00:00 and
            // ends the chain.
            long s = (left + 999) / 1000;
            setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            // Waits until the shown second changes. With 4500 ms left, the next tick comes after
            // 4500 - 4000 = 500 ms.
            if (left > 0) handler.postDelayed(this, left - (s - 1) * 1000);
        }
    };

    public CountdownsView(Context context) {
        super(context);
    }

    public CountdownsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setlongtime(long endMillis) {
        this.endMillis = endMillis;
        // Drops any pending tick, so a new end time never runs two chains at once.
        handler.removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (endMillis > 0) setlongtime(endMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
