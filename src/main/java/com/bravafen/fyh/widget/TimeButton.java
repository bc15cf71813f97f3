/*
 * A button that starts a countdown each time it is clicked. The screen's click listener runs
 * first; then the button disables itself, shows the seconds left and ticks once a second on the
 * main looper until it re-enables with the after text. The counting flag ties the tick, the click
 * and the setEnabled override together, so nothing re-enables the button mid-countdown.
 */
package com.bravafen.fyh.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Send-code button: a click runs the screen's listener, then the button stays disabled for the
 * set length, showing the seconds left, and ends enabled with textAfter.
 */
public class TimeButton extends Button implements View.OnClickListener {

    private String textBefore = "获取验证码";
    private String textAfter = "重新获取";
    /**
     * Countdown length in milliseconds, read only when a click starts a countdown.
     */
    private long length = 60 * 1000;
    private long left;
    private boolean counting;
    private View.OnClickListener screenListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With the 60 s default, the click shows 60秒 and the ticks show 59秒 down to 1秒; the
            // 60th tick reaches 0 and ends. A length that is not a whole number of seconds is cut
            // down by integer division, so 2500 ms shows 2秒, 1秒, 0秒.
            left -= 1000;
            if (left > 0) {
                setText(left / 1000 + "秒");
                handler.postDelayed(this, 1000);
            } else {
                // counting must be cleared before setEnabled(true), or the override below would
                // keep the button disabled.
                counting = false;
                setEnabled(true);
                setText(textAfter);
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
        super.setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public TimeButton setTextBefore(String text) {
        textBefore = text;
        if (!counting) {
            setText(textBefore);
        }
        return this;
    }

    public TimeButton setTextAfter(String text) {
        textAfter = text;
        return this;
    }

    public TimeButton setLenght(long millis) {
        length = millis;
        return this;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Keeps the screen's listener instead of replacing this button's own, which the
        // constructors installed with super.setOnClickListener.
        screenListener = l;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The screens' text watchers must not re-enable the button during a countdown.
        super.setEnabled(enabled && !counting);
    }

    @Override
    public void onClick(View v) {
        if (screenListener != null) {
            screenListener.onClick(v);
        }
        counting = true;
        left = length;
        super.setEnabled(false);
        setText(left / 1000 + "秒");
        // Clearing any queued tick first keeps a repeated click from running two countdowns at
        // once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }
}
