/*
 * Shows one row per engineer record from the given list in a RecyclerView, each inflated from
 * item_dispatch and filled with name, phone, area names, three counts and a star rating worked out
 * from the grade. onCreateViewHolder inflates a row and caches its child views in ViewHolder, and
 * onBindViewHolder fills them and routes taps on the row root to the OnItemListener with that
 * row's record. The list is stored by reference, so item count and content follow whatever the
 * caller's list holds when the RecyclerView next binds.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.DispatchResult;
import com.zaldatia.kkl.model.EngineerResult;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class DispatchAdapter extends RecyclerView.Adapter<DispatchAdapter.ViewHolder> implements View.OnClickListener {

    private DispatchResult bean;
    private OnItemChildClickListener mChildListener;

    List<EngineerResult.DataBean> list;
    private Context mContext;
    private OnItemListener listener;

    /**
     * Keeps the caller's list itself, so later changes to it are drawn only after a notify call on
     * this adapter.
     */
    public DispatchAdapter(Context context, List<EngineerResult.DataBean> list) {
        this.list = list;
        this.mContext = context;
    }

    /**
     * Must be set before any row is tapped, because the row click handler calls it directly.
     */
    public void setOnItemClickListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        mChildListener = itemChildClickListener;
    }

    @Override
    public DispatchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dispatch, parent, false);
        DispatchAdapter.ViewHolder viewHolder = new DispatchAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DispatchAdapter.ViewHolder holder, final int position) {
        // The handler runs list.get(position) at click time, so it sends the record found at the
        // bind-time index when the tap happens.
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClickListener(view,list.get(position));
            }
        });
        holder.tv_name.setText(list.get(position).getName());
        holder.tv_phone.setText(list.get(position).getPhone());
        Double grade = list.get(position).getGrade();
        // grade is on a 0-100 scale, the rating bar shows 0-5 stars
        double stars = (grade / 20);
        // The double passes through its string form to become the Float the rating bar takes; for
        // example, a grade of 90 gives 4.5 stars.
        Float aFloat = Float.valueOf(String.valueOf(stars));
        holder.rating_bar.setRating(aFloat);
        holder.tv_area.setText(list.get(position).getAreaNames());
        // Appending "" turns the count into a String, so setText always receives text; an int
        // passed on its own would be read as a resource id.
        holder.tv_dispatch_number.setText(list.get(position).getPlanCount()+"");
        holder.tv_finish_number.setText(list.get(position).getOrderCount()+"");
        holder.tv_handleing_number.setText(list.get(position).getBreakCount()+"");


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View view) {

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_root;
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_dispatch_number;
        private TextView tv_finish_number;
        private TextView tv_handleing_number;
        private TextView tv_area;
        private RatingBar rating_bar;

        /**
         * Applies AutoUtils sizing to the whole row once, then finds and caches each child view so
         * binding does no further lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            ll_root = itemView.findViewById(R.id.ll_root);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_dispatch_number = itemView.findViewById(R.id.tv_dispatch_number);
            tv_finish_number = itemView.findViewById(R.id.tv_finish_number);
            tv_handleing_number = itemView.findViewById(R.id.tv_handleing_number);
            tv_area = itemView.findViewById(R.id.tv_area);
            rating_bar = itemView.findViewById(R.id.rating_bar);
        }
    }

}
