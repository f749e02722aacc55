package com.zaldatia.kkl.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldatia.kkl.R;

/**
 * Status view placed over a screen's content by {@link StatusLayout}: a loading state and a
 * retry state whose 重试 button calls the listener.
 */
public class MyStatusView extends FrameLayout {

    private View loadingView;
    private View retryView;

    private MyStatusView(Context context, final onRetryClickLister listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_my_status, this, true);
        setBackgroundColor(Color.WHITE);
        // keeps touches from reaching the content underneath
        setClickable(true);
        loadingView = findViewById(R.id.ll_loading);
        retryView = findViewById(R.id.ll_retry);
        findViewById(R.id.btn_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetryClick();
                }
            }
        });
    }

    /**
     * Returns a new view on every call. emptyText is accepted for the callers; the screens show
     * their own empty views, so it is not displayed.
     */
    public static MyStatusView getInstance(Context context, String emptyText, onRetryClickLister listener) {
        return new MyStatusView(context, listener);
    }

    void showLoading() {
        loadingView.setVisibility(VISIBLE);
        retryView.setVisibility(GONE);
    }

    void showRetry() {
        loadingView.setVisibility(GONE);
        retryView.setVisibility(VISIBLE);
    }

    public interface onRetryClickLister {
        void onRetryClick();
    }
}
