/*
 * Feeds a GridView with one image per list entry, loaded through Glide with centre cropping and
 * with a placeholder shown while loading and on error. Recycled cells are reused, and only their
 * image height and content are reset on each call. The list is held by reference, and it can
 * contain any item type that Glide accepts.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaldatia.kkl.R;

import java.util.List;

/**
 * Photo grid over image URLs (or file paths), one square image per cell (item_grid_image).
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<?> list;

    public GridViewAdapter(Context context, List<?> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv_img;
        // A fresh cell is inflated only when the grid offers none to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false);
        }
        // No holder is kept, so this lookup runs on every call, including for recycled cells.
        iv_img = convertView.findViewById(R.id.iv_img);
        // The cell is as high as the grid's column is wide, so the image is square.
        int columnWidth = ((GridView) parent).getColumnWidth();
        // Before the grid has laid out its columns the width can be 0. The height is then left as
        // the layout sets it. Otherwise, for example, a 120-pixel column gives a 120-pixel-tall
        // image.
        if (columnWidth > 0) {
            ViewGroup.LayoutParams params = iv_img.getLayoutParams();
            params.height = columnWidth;
            iv_img.setLayoutParams(params);
        }
        Glide.with(context).load(list.get(position))
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.img_downloads).error(R.drawable.img_downloads))
                .into(iv_img);
        return convertView;
    }
}
