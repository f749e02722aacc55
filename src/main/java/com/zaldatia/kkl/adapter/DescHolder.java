/*
 * Holds one row's views: it looks up a text view, an image view and a container layout by id once,
 * when constructed, and exposes them as public fields for an adapter to fill.
 */
package com.zaldatia.kkl.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldatia.kkl.R;

public class DescHolder extends RecyclerView.ViewHolder {
    public TextView tv_content;
    public ImageView iv_img;
    public RelativeLayout rel;
    public DescHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        tv_content = (TextView) itemView.findViewById(R.id.tv_text1);
        iv_img = (ImageView) itemView.findViewById(R.id.iv_img1);
        rel = (RelativeLayout) itemView.findViewById(R.id.rel);
    }
}
