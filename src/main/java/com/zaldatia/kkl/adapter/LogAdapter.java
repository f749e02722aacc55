/*
 * Inflates item_log rows and fills four text views from each entry. The rows have no click
 * handling. Because the adapter does not copy the list, entries the caller adds appear only after
 * it notifies the adapter.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.model.OrderLogResult;
import com.zaldatia.kkl.utils.DateUtils;

import java.util.List;

/**
 * Order log entries: time, status it led to, what was done and who did it. The list is held by reference.
 */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.ViewHolder> {

    private Context mContext;
    private List<OrderLogResult.DataBean.LogsBean> list;

    public LogAdapter(Context context, List<OrderLogResult.DataBean.LogsBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderLogResult.DataBean.LogsBean bean = list.get(position);
        // createDate is a long timestamp that DateUtils.timesTampToStringOfLong turns into text.
        // Its unit and the output format come from that helper.
        holder.tv_time.setText(DateUtils.timesTampToStringOfLong(bean.getCreateDate()));
        holder.tv_status.setText(bean.getStatusName());
        holder.tv_content.setText(bean.getContent());
        // The label 操作人 ("operator") plus a full-width colon is prepended to the creator. For
        // example, a createBy of X shows as 操作人：X.
        holder.tv_name.setText("操作人：" + bean.getCreateBy());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_time;
        private TextView tv_status;
        private TextView tv_content;
        private TextView tv_name;

        /**
         * The four views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
