// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which is not served here.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * A header that tells in words what pulling down does.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    protected TextView mTitleText;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
        // The real ClassicsHeader also shows an arrow, a progress image and a last-update time
        // line; this stub builds only the title text.
        mTitleText = new TextView(context);
        mTitleText.setTextSize(14);
        mTitleText.setTextColor(0xff666666);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        onStateChanged(RefreshState.None);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshState state) {
        switch (state) {
            case ReleaseToRefresh:
                mTitleText.setText("释放立即刷新");
                break;
            case Refreshing:
                mTitleText.setText("正在刷新...");
                break;
            case RefreshFinish:
                mTitleText.setText("刷新完成");
                break;
            default:
                mTitleText.setText("下拉可以刷新");
                break;
        }
    }
}
