/*
 * Shows a list of image URLs, loading each one into its row's ImageView through FinalBitmap. When
 * a row's root is tapped, the item listener receives the whole data list rather than a position.
 * The constructor casts the Context to an Activity to fill dm with the display metrics, so it has
 * to be created with an Activity.
 */
package com.zaldatia.kkl.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseAdapter;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.DispatchResult;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ImageAdapter extends BaseAdapter<ImageAdapter.ViewHolder> {

    FinalBitmap fb = null;
    DisplayMetrics dm = new DisplayMetrics();
    private OnItemListener listener;
    private OnItemChildClickListener mChildListener;
    private DispatchResult bean;

    /**
     * The context has to be an Activity because of the cast below. Each adapter creates its own
     * FinalBitmap instance for loading the images.
     */
    public ImageAdapter(Context context, List<Object> listDatas, boolean isDo) {
        super(context, listDatas, isDo);
        fb = FinalBitmap.create(context);
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    public void setOnItemClickListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
           mChildListener = itemChildClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_apply_image, parent, false);

        return new ViewHolder(view);
    }


    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        List<Object> listDatas = this.listDatas;
        holder.iv_img.setVisibility(View.VISIBLE);
        // Every entry in listDatas is cast to String, so an entry of any other type throws
        // ClassCastException here.
        String  url = (String) listDatas.get(position);
        fb.display(holder.iv_img, url);
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check and receives the full listDatas
                // list, not the tapped position.
                listener.onItemClickListener(view, listDatas);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_root;
        private ImageView iv_img;

        public ViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            ll_root = (LinearLayout)itemView.findViewById(R.id.ll_root);
            iv_img = (ImageView)itemView.findViewById(R.id.iv_img);
        }
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3dp at density 1.5
     * gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
