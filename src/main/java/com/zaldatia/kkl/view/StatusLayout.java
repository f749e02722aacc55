package com.zaldatia.kkl.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Switches a content view between itself, a loading view and a retry view. On build, the content
 * view is replaced in its parent by a FrameLayout (with the same layout params) that holds the
 * content and the status view on top of it.
 */
public class StatusLayout {

    private final View contentView;
    private final MyStatusView statusView;

    private StatusLayout(View contentView, MyStatusView statusView) {
        this.contentView = contentView;
        this.statusView = statusView;
        ViewGroup parent = (ViewGroup) contentView.getParent();
        int index = parent.indexOfChild(contentView);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        parent.removeViewAt(index);

        FrameLayout frame = new FrameLayout(contentView.getContext());
        if (parent instanceof RelativeLayout) {
            // siblings may be positioned relative to the content's id
            frame.setId(contentView.getId());
        }
        frame.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(statusView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView.setVisibility(View.GONE);
        parent.addView(frame, index, params);
    }

    public void showLoading() {
        statusView.showLoading();
        statusView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    public void showContent() {
        statusView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public void showRetry() {
        statusView.showRetry();
        statusView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    public static class Builder {
        private View contentView;
        private MyStatusView statusView;

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setStatusView(MyStatusView statusView) {
            this.statusView = statusView;
            return this;
        }

        public StatusLayout build() {
            return new StatusLayout(contentView, statusView);
        }
    }
}
