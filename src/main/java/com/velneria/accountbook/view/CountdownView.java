/*
 * Shows a remaining time as text and counts it down with a CountDownTimer that fires every second.
 * setTime stores the seconds and shows them, and start then counts down from them; starting again
 * replaces a running timer instead of resuming it. The timer is cancelled when the view leaves its
 * window, so it stops calling setText and the listener.
 */
package com.velneria.accountbook.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Counts down from a number of seconds, showing mm:ss (h:mm:ss past an hour), and tells the
 * listener each second and at the end.
 */
public class CountdownView extends AppCompatTextView {
    public interface OnTimeOutListener {
        void onTick(int hours, int minutes, int seconds);

        void onTimeOut();
    }

    private int seconds;
    private CountDownTimer timer;
    private OnTimeOutListener listener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int seconds) {
        this.seconds = seconds;
        show(seconds);
    }

    public void setOnTimeOutListen(OnTimeOutListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        // The long multiplication keeps large second counts from overflowing int milliseconds.
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding up shows the second in progress: 59,980 ms left reads as 60, shown as
                // 01:00.
                int left = (int) Math.ceil(millisUntilFinished / 1000d);
                show(left);
                if (listener != null) {
                    // For example, 3725 seconds give 1 hour, 2 minutes and 5 seconds, shown as
                    // 1:02:05.
                    listener.onTick(left / 3600, left % 3600 / 60, left % 60);
                }
            }

            @Override
            public void onFinish() {
                show(0);
                if (listener != null) {
                    listener.onTimeOut();
                }
            }
        }.start();
    }

    private void show(int left) {
        int hours = left / 3600;
        setText(hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, left % 3600 / 60, left % 60)
                : String.format(Locale.US, "%02d:%02d", left / 60, left % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
