/*
 * Renders orders awaiting acceptance as item_taking_order rows. Each row shows the order number,
 * address, approval time and service type. It also shows one line per order item, built from the
 * item's product, brand, service type, quantity and unit. Only the accept button has a click
 * handler; it hands the order at that position to the OnItemChildClickListener. That listener is
 * called without a null check, so it needs to be set before a row can be tapped.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.OrderResult;
import com.zaldatia.kkl.model.TakingOrderResult;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.utils.SPUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class TakingOrderAdapter extends RecyclerView.Adapter<TakingOrderAdapter.ViewHolder> {
    private OnItemListener listener;

    /**
     * Held by reference; entries are read by position on every bind and every click.
     */
    List<TakingOrderResult.DataBean> list;
    private Context mContext;
    private OrderResult.DataBean.ListBean bean;
    private OnItemChildClickListener mChildListener;
    private int type;

    public TakingOrderAdapter(Context context, List<TakingOrderResult.DataBean> list) {
        this.list = list;
        mContext = context;
    }

    public void setOnItemClickListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        mChildListener = itemChildClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_taking_order, parent, false);

        // One holder per inflated row; views are looked up once in its constructor.
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    /**
     *
     * 将ViewHolder中的组件显示到Activity中
     * 重写onBindViewHolder方法可以更新RecyclerView.ViewHolder中的视图的更改
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //是否是管理员
        Boolean hasSub = (Boolean) SPUtils.get(mContext, "hasSub", false);
        Boolean isPrimary = (Boolean) SPUtils.get(mContext, "isPrimary", false);
        String id = (String) SPUtils.get(mContext, "id", "");
        // Each field is read straight from the entry at this position.
        holder.tv_order_number.setText(list.get(position).getOrderNo());
        holder.tv_address.setText(list.get(position).getServiceAddress());
        // The approval date is converted with Long.valueOf and formatted by
        // DateUtils.timesTampToStringOfLong.
        holder.tv_time.setText(DateUtils.timesTampToStringOfLong(Long.valueOf(list.get(position).getApproveDate())));
        holder.tv_type.setText(list.get(position).getOrderServiceTypeName());
        // Builds the items column: one line per item, separated by newlines, and an empty text
        // when the order has no items.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.get(position).getItems().size(); i++) {
            // Skipping the first index puts the separator only between items, so there is no
            // leading blank line.
            if (i != 0) {
                sb.append("\n");
            }
            sb.append(list.get(position).getItems().get(i).getProductName());
            // Product, brand and service type are split by two spaces each; quantity and unit are
            // joined with no space, so quantity 2 and unit pcs give 2pcs.
            sb.append("  ");
            sb.append(list.get(position).getItems().get(i).getBrand());
            sb.append("  ");
            sb.append(list.get(position).getItems().get(i).getServiceTypeName());
            sb.append("  ");
            sb.append(list.get(position).getItems().get(i).getQty());
            sb.append(list.get(position).getItems().get(i).getUnit());
        }
        holder.tv_service.setText(sb.toString());
        // Reads the entry at tap time, so it reports whichever order holds this index then, and
        // sends the button's id with it.
        holder.tv_taking_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChildListener.onItemChildClick(view, list.get(position), R.id.tv_taking_order);
            }
        });
    }

    /**
     * @return int:该Adapter的RecyclerView.ViewHolder的总条数
     * 重写这个方法很重要，是加载Item的总数
     */
    @Override
    public int getItemCount() {
        // One row per order.
        return list.size();
    }


    /**
     * The static holder keeps the looked-up views so each bind only sets values on them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_root;
        private TextView tv_order_number;
        private TextView tv_address;
        private TextView tv_time;
        private TextView tv_type;
        private TextView tv_taking_order;
        private TextView tv_service;

        public ViewHolder(View itemView) {
            super(itemView);

            // Runs once per holder, before the view lookups.
            AutoUtils.autoSize(itemView);
            ll_root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            tv_order_number = itemView.findViewById(R.id.tv_order_number);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_taking_order = itemView.findViewById(R.id.tv_taking_order);
            tv_service = itemView.findViewById(R.id.tv_service);
        }
    }


}
