// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which is not served here.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * A footer that tells in words what pulling up does.
 */
public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    protected TextView mTitleText;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
        // The real ClassicsFooter also shows an arrow and a progress image beside its title; this
        // stub builds only the title text.
        mTitleText = new TextView(context);
        mTitleText.setTextSize(14);
        mTitleText.setTextColor(0xff666666);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        onStateChanged(RefreshState.None);
    }

    /** This stand-in slides the footer in with the content whatever the style. */
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshState state) {
        switch (state) {
            case ReleaseToLoad:
                mTitleText.setText("释放立即加载");
                break;
            case Loading:
                mTitleText.setText("正在加载...");
                break;
            case LoadFinish:
                mTitleText.setText("加载完成");
                break;
            default:
                mTitleText.setText("上拉加载更多");
                break;
        }
    }
}
