/*
 * Stand-in for the gesture-lock view library (com.syd.oden.gesturelock), which no registry here
 * serves: a plain 3x3 gesture view with the members and callbacks this app uses, written from its
 * callers.
 */
package com.syd.oden.gesturelock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syd.oden.gesturelock.view.listener.GestureEventListener;
import com.syd.oden.gesturelock.view.listener.GesturePasswordSettingListener;
import com.syd.oden.gesturelock.view.listener.GestureSpListener;
import com.syd.oden.gesturelock.view.listener.GestureUnmatchedExceedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine points in a 3x3 grid; a gesture is the points touched in one stroke, kept as their indices
 * ("0124"). With no stored password a gesture is drawn twice to set it; otherwise each gesture is
 * checked, and after retryTimes wrong ones the exceed listener is told.
 */
public class GestureLockViewGroup extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> path = new ArrayList<>();
    private GesturePasswordSettingListener settingListener;
    private GestureEventListener eventListener;
    private GestureUnmatchedExceedListener exceedListener;
    private GestureSpListener spListener;
    private String firstInput;
    private int retryTimes = 5;
    // none used up yet: the first setRetryTimes gives the count
    private int triesLeft;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGesturePasswordSettingListener(GesturePasswordSettingListener listener) {
        this.settingListener = listener;
    }

    public void setGestureEventListener(GestureEventListener listener) {
        this.eventListener = listener;
    }

    public void setGestureUnmatchedExceedListener(int retryTimes, GestureUnmatchedExceedListener listener) {
        setRetryTimes(retryTimes);
        this.exceedListener = listener;
    }

    public void setGestureSpListener(GestureSpListener listener) {
        this.spListener = listener;
    }

    /** The tries a lockout allows; a used-up count starts again from it, a running one goes on. */
    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        if (triesLeft <= 0 || triesLeft > retryTimes) {
            this.triesLeft = retryTimes;
        }
    }

    /** Forgets the stored password: the next gestures set a new one. */
    public void removePassword() {
        if (spListener != null) {
            spListener.savePassword(null);
        }
        firstInput = null;
        resetView();
    }

    /** Clears the drawn stroke. */
    public void resetView() {
        path.clear();
        invalidate();
    }

    private String storedPassword() {
        String password = spListener == null ? null : spListener.getPassword();
        return password == null || password.isEmpty() ? null : password;
    }

    /** The grid point under (x, y), or -1: each point answers within a third of its cell. */
    private int pointAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return -1;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        return dx * dx + dy * dy <= radius * radius ? row * 3 + column : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.clear();
                // fall through
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(event.getX(), event.getY());
                if (point >= 0 && !path.contains(point)) {
                    path.add(point);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!path.isEmpty()) {
                    onGestureDone(toPassword(path));
                }
                resetView();
                return true;
            default:
                return true;
        }
    }

    private static String toPassword(List<Integer> points) {
        StringBuilder sb = new StringBuilder();
        for (int point : points) {
            sb.append(point);
        }
        return sb.toString();
    }

    private void onGestureDone(String gesture) {
        String password = storedPassword();
        if (password == null) {
            if (firstInput == null) {
                if (settingListener != null && settingListener.onFirstInputComplete(gesture.length())) {
                    firstInput = gesture;
                }
            } else if (firstInput.equals(gesture)) {
                firstInput = null;
                if (spListener != null) {
                    spListener.savePassword(gesture);
                }
                if (settingListener != null) {
                    settingListener.onSuccess();
                }
            } else {
                firstInput = null;
                if (settingListener != null) {
                    settingListener.onFail();
                }
            }
            return;
        }
        if (exceedListener != null && exceedListener.isRetryLimited()) {
            return;
        }
        if (password.equals(gesture)) {
            triesLeft = retryTimes;
            if (eventListener != null) {
                eventListener.onGestureEvent(true, triesLeft);
            }
            return;
        }
        triesLeft--;
        if (eventListener != null) {
            eventListener.onGestureEvent(false, triesLeft);
        }
        if (triesLeft <= 0 && exceedListener != null) {
            exceedListener.onUnmatchedExceedBoundary();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(path.contains(i) ? Color.rgb(0x2E, 0x7D, 0x32) : Color.GRAY);
            canvas.drawCircle((i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight, radius, paint);
        }
    }
}
