/*
 * A pressable home entry that reports touches to one HomeBtnOnClickListener. onClickDown fires on
 * every touch down. onClickUp fires from performClick, which runs when the finger lifts inside the
 * view's bounds or when code clicks the view. While pressed the view may shrink, and it returns to
 * full size on release or cancel.
 */
package com.bravafen.fyh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.bravafen.fyh.R;

/**
 * One home entry (icon and text). Touch down calls onClickDown, a release inside the view (or
 * performClick) calls onClickUp. With app:doAnim="true" the view shrinks a little while pressed.
 */
public class HomeButtonView extends LinearLayout {

    public interface HomeBtnOnClickListener {
        void onClickDown(HomeButtonView homebtn);

        void onClickUp(HomeButtonView homebtn);
    }

    /**
     * With doAnim on, a pressed view is drawn at 92% of its size on both axes.
     */
    private static final float PRESSED_SCALE = 0.92f;

    private boolean doAnim;
    private HomeBtnOnClickListener listener;

    public HomeButtonView(Context context) {
        super(context);
        setClickable(true);
    }

    public HomeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.home_button);
        // doAnim is read only here, so a view built in code with the one-argument constructor
        // never animates.
        doAnim = a.getBoolean(R.styleable.home_button_doAnim, false);
        a.recycle();
        setClickable(true);
    }

    public void setHomeBtbOnClickListener(HomeBtnOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressedScale(true);
                if (listener != null) {
                    listener.onClickDown(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressedScale(false);
                float x = event.getX();
                float y = event.getY();
                // The edges count as inside, so for a 200 px wide view an up at x = 200 still
                // clicks.
                if (x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight()) {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressedScale(false);
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view. Moves are ignored, so a finger that slides off stays shrunk until
        // it lifts.
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onClickUp(this);
            // With a listener set, the click always reports as handled, even when no
            // OnClickListener ran.
            return true;
        }
        return handled;
    }

    private void setPressedScale(boolean pressed) {
        if (doAnim) {
            float scale = pressed ? PRESSED_SCALE : 1f;
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}
