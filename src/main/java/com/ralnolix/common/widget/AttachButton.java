package com.ralnolix.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Floating container (the unfinished-treatment shortcut on the home page). When dragging is on
 * (setIsDrag(true)) it follows the finger inside its parent and, on release, slides to the nearer
 * side. A tap without movement still reaches the children's click listeners.
 */
public class AttachButton extends LinearLayout {

    private final int touchSlop;
    private boolean isDrag;
    private boolean dragging;
    private float lastX, lastY;

    public AttachButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsDrag(boolean isDrag) {
        this.isDrag = isDrag;
    }

    /** Takes the gesture from the children only once the finger has moved past the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isDrag) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getRawX();
            lastY = ev.getRawY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = Math.abs(ev.getRawX() - lastX) > touchSlop || Math.abs(ev.getRawY() - lastY) > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDrag) {
            return super.onTouchEvent(ev);
        }
        View parent = (View) getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - lastX, dy = ev.getRawY() - lastY;
                if (!dragging && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    break;
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                setX(Math.max(0, Math.min(getX() + dx, parent.getWidth() - getWidth())));
                setY(Math.max(0, Math.min(getY() + dy, parent.getHeight() - getHeight())));
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
                    animate().x(left ? 0 : parent.getWidth() - getWidth()).setDuration(200).start();
                }
                dragging = false;
                break;
        }
        return true;
    }
}
