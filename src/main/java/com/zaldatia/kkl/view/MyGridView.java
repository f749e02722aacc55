/*
 * Grid that measures to the full height of its content. When a listener is set, it also reports an
 * ACTION_UP that lands where no item is, such as between or below items. All other touches go to
 * GridView unchanged.
 */
package com.zaldatia.kkl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that shows all its rows (for use inside a ScrollView) and reports taps that land
 * outside any item.
 */
public class MyGridView extends GridView {

    private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.onTouchInvalidPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is a very large size that still fits in the size bits of a
        // MeasureSpec, whose top two bits hold the mode. With AT_MOST, the grid takes the height
        // of all its rows instead of scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onTouchInvalidPositionListener != null && isEnabled()
                && ev.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            // GridView still receives the up event so its own touch handling finishes. Returning
            // true then marks the event as consumed.
            super.onTouchEvent(ev);
            onTouchInvalidPositionListener.onTouchInvalidPosition();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnTouchInvalidPositionListener {
        void onTouchInvalidPosition();
    }
}
