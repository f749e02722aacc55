/*
 * Passes ScrollView's onScrollChanged on to one optional listener, sending only the vertical
 * values.
 */
package com.zaldatia.kkl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each vertical scroll change: the old and new scroll y, and whether it
 * moved back toward the top.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // The second argument is the new scroll y, not a difference. For example, moving from
            // 400 to 250 calls onScroll(400, 250, true), while 250 to 400 gives false.
            scrollViewListener.onScroll(oldt, t, t < oldt);
        }
    }

    public interface ScrollViewListener {
        void onScroll(int oldy, int dy, boolean isUp);
    }
}
