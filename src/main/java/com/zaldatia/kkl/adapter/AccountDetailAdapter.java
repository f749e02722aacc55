/*
 * Shows a flat RecyclerView list of account flow entries in the same row layout that
 * AccountAdapter uses for its children. Each bind sets the title, the formatted time, a signed
 * two-decimal amount and, except for action type 50, the source work order. A tap on a row's
 * rel_root goes to the listener from setOnItemClickListener, together with the entry at that
 * position. The constructor stores the list by reference, so later changes to it appear only after
 * a notify call.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.DispatchResult;
import com.zaldatia.kkl.model.FlowResult;
import com.zaldatia.kkl.utils.DateUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class AccountDetailAdapter extends RecyclerView.Adapter<AccountDetailAdapter.ViewHolder> implements View.OnClickListener {
    private OnItemListener listener;
    private OnItemChildClickListener mChildListener;

    /**
     * Must be called before any row is tapped, because the row click calls this listener directly.
     */
    public void setOnItemClickListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        mChildListener = itemChildClickListener;
    }

    private Context mContext;
    List<FlowResult.DataBean.ListBean> list;
    private DispatchResult bean;

    public AccountDetailAdapter(Context context, List<FlowResult.DataBean.ListBean> list) {
        this.list = list;
        this.mContext = context;

    }



    @Override
    public AccountDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the layout's params apply and
        // the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_detail, parent, false);
        AccountDetailAdapter.ViewHolder viewHolder = new AccountDetailAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AccountDetailAdapter.ViewHolder holder, final int position) {
        // The listener is set again on every bind, so a recycled holder reports the entry of the
        // position it was last bound to.
        holder.rel_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClickListener(view, list.get(position));
            }
        });
        holder.tv_title.setText(list.get(position).getActionType());
        holder.tv_time.setText(DateUtils.timesTampToStringOfLong(list.get(position).getCreateDate()));
        String price = "";
        // The plus sign appears only when the balance after the entry is greater than the balance
        // before it; an equal or lower balance gets no sign.
        if (list.get(position).getBalance() > list.get(position).getBeforeBalance()) {
            price += "+";
        }
        // Type 50 uses the shaixuan_sure_btn colour and hides the source line; any other type is
        // green and shows "来自工单" plus the currency number.
        if (list.get(position).getActionTypeValue() == 50) {
            holder.tv_price.setTextColor(mContext.getResources().getColor(R.color.shaixuan_sure_btn));
            holder.tv_from.setVisibility(View.GONE);

        } else {
            holder.tv_price.setTextColor(mContext.getResources().getColor(R.color.green));
            holder.tv_from.setVisibility(View.VISIBLE);
            holder.tv_from.setText("来自工单" + list.get(position).getCurrencyNo());

        }
        if (list.get(position).getActionTypeValue() != 50){
        }
        // "+" appears only when the balance rose. The amount shows with two decimals: 20.0 as
        // "+20.00".
        holder.tv_price.setText(price + String.format("%.2f", list.get(position).getAmount()));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Looks up the row's views once per holder, after AutoUtils.autoSize has scaled the row, so
     * that each bind only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_time, tv_price, tv_from;
        private RelativeLayout rel_root;

        public ViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            rel_root = (RelativeLayout) itemView.findViewById(R.id.rel_root);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_from = (TextView) itemView.findViewById(R.id.tv_from);

        }
    }


}
