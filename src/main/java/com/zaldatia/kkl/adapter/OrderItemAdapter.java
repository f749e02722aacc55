/*
 * Renders a list of order entries as item_order rows in a RecyclerView and passes taps on them
 * back to the caller. On each bind it reads three stored values through SPUtils (hasSub,
 * isPrimary, id). These decide whether the dispatch button and the iv_use image show and what the
 * button says. It then sets the flag labels from the entry's integer fields, greys out two buttons
 * for completed entries and formats the appointment time. Row taps go to the OnItemListener and
 * button taps to the OnItemChildClickListener with a view id, so both listeners need to be set
 * before a row can be tapped.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.OrderResult;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.utils.SPUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> implements View.OnClickListener {
    private OnItemListener listener;

    /**
     * Held by reference from the constructor, so the caller's changes to this list show up at the
     * next bind, and clicks look entries up here by index.
     */
    List<OrderResult.DataBean.ListBean> list;
    private Context mContext;
    /**
     * Overwritten with the entry at the bound position on every bind; the click handlers below do
     * not read it but fetch the entry again by position.
     */
    private OrderResult.DataBean.ListBean bean;
    private OnItemChildClickListener mChildListener;
    private int type;

    /**
     * Type is stored as given; the list is kept, not copied.
     */
    public OrderItemAdapter(Context context, List<OrderResult.DataBean.ListBean> list, int Type) {
        this.list = list;
        mContext = context;
        type = Type;
    }

    public void setOnItemClickListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        mChildListener = itemChildClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself;
        // attaching here would add it twice.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);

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
        // Looked up once per bind and reused for all the checks below.
        bean = list.get(position);

        //是否是管理员
        Boolean hasSub = (Boolean) SPUtils.get(mContext, "hasSub", false);
        // Each value falls back to its default (false, false, empty string) when nothing is
        // stored, so an unset user shows the plain, non-manager layout.
        Boolean isPrimary = (Boolean) SPUtils.get(mContext, "isPrimary", false);
        String id = (String) SPUtils.get(mContext, "id", "");
        // Only when both flags are true does the row get the dispatch button; in every other case
        // it and iv_use are hidden.
        if (isPrimary && hasSub) {
            holder.tv_paidan.setVisibility(View.VISIBLE);
            // Compares the stored user id with the engineer on the entry; bean.getEngineer() has
            // to be non-null here. If the order belongs to someone else, the button reads 改派 and
            // the appointment button is hidden; if it is the user's own, it reads 派单 and the
            // appointment button shows.
            if (!id.equals(bean.getEngineer().getId())) {
                holder.iv_use.setVisibility(View.VISIBLE);
                holder.tv_paidan.setText("改派");
                holder.btn_meet_time.setVisibility(View.GONE);
            } else {
                holder.iv_use.setVisibility(View.GONE);
                holder.tv_paidan.setText("派单");
                holder.btn_meet_time.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_paidan.setVisibility(View.GONE);
            holder.iv_use.setVisibility(View.GONE);
        }
        // Each flag below sets its label in both branches because holders are recycled; without
        // the else a label from an earlier row would stay visible.
        if (bean.getAppAbnormalyFlag() == 1) {//AppAbnormalyFlag(是否异常),  Int?	1:异常
            holder.tv_yichang.setVisibility(View.VISIBLE);
        } else {
            holder.tv_yichang.setVisibility(View.GONE);
        }
        //tingzhi
        if (bean.getPendingFlag() == 1) { //PendingFlag(是否挂起暂停Boolean)	int 状态，0正常，1暂停
            holder.tv_tingzhi.setVisibility(View.VISIBLE);
        } else {
            holder.tv_tingzhi.setVisibility(View.GONE);
        }
        //tousu
        if (bean.getIsComplained() == 1) { //0：否；1:是
            holder.tv_tousu.setVisibility(View.VISIBLE);
        } else {
            holder.tv_tousu.setVisibility(View.GONE);
        }
        //tv_jiaji
        if (bean.getUrgentLevelId() > 0) {//	升级级别ID  Int?	null：不加急；n: 加急; 1: 一般；2：紧急
            holder.tv_jiaji.setVisibility(View.VISIBLE);
        } else {
            holder.tv_jiaji.setVisibility(View.GONE);
        }
        // Completed entries (flag 1) get a grey border, grey text and disabled buttons; the else
        // branch restores the active style and re-enables both, which a recycled holder needs
        // after showing a completed row.
        if (bean.getIsAppCompleted() == 1) {
            holder.tv_keping.setVisibility(View.VISIBLE);
            holder.btn_meet_time.setBackgroundResource(R.drawable.shape_order_grey_border);
            holder.btn_meet_time.setTextColor(mContext.getResources().getColor(R.color.colorGreyLv1));
            holder.btn_meet_time.setEnabled(false);
            holder.tv_paidan.setBackgroundResource(R.drawable.shape_order_grey_border);
            holder.tv_paidan.setTextColor(mContext.getResources().getColor(R.color.colorGreyLv1));
            holder.tv_paidan.setEnabled(false);
        } else {
            holder.tv_keping.setVisibility(View.GONE);
            holder.btn_meet_time.setBackgroundResource(R.drawable.shape_order_detail_border);
            holder.btn_meet_time.setTextColor(mContext.getResources().getColor(R.color.shaixuan_sure_btn));
            holder.btn_meet_time.setEnabled(true);
            holder.tv_paidan.setBackgroundResource(R.drawable.shape_order_detail_border);
            holder.tv_paidan.setTextColor(mContext.getResources().getColor(R.color.shaixuan_sure_btn));
            holder.tv_paidan.setEnabled(true);
        }
        // 0 means no appointment and shows 未预约; any other value is turned into a string by
        // concatenation and formatted by DateUtils.timesTampToString.
        if (bean.getAppointDate() == 0) {
            holder.tv_meet_time.setText("未预约");
        } else {
            holder.tv_meet_time.setText(DateUtils.timesTampToString(bean.getAppointDate() + ""));
        }
        holder.tv_type.setText(list.get(position).getOrderServiceTypeName());
        holder.tv_order_number.setText((bean.getOrderNo()));
        holder.tv_name.setText(bean.getUserName());
        holder.tv_address.setText(bean.getServiceAddress());//获取当前引用的服务地址
        holder.tv_phone.setText(bean.getServicePhone());
        // The handlers capture the position from this bind and read list.get(position) at click
        // time, so they report whatever entry sits at that index when tapped.
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClickListener(view, list.get(position));
            }
        });
        //派单
        holder.tv_paidan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChildListener.onItemChildClick(view, list.get(position), R.id.tv_paidan);
            }
        });
        //约访日志
        holder.btn_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChildListener.onItemChildClick(view, list.get(position), R.id.btn_log);
            }
        });

        //预约时间
        holder.btn_meet_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChildListener.onItemChildClick(view, list.get(position), R.id.btn_meet_time);
            }
        });
        //拨号
        holder.iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone image is reported as R.id.iv_call, the layout id its holder field was
                // found by.
                mChildListener.onItemChildClick(view, list.get(position), R.id.iv_call);
            }
        });
    }

    /**
     * @return int:该Adapter的RecyclerView.ViewHolder的总条数
     * 重写这个方法很重要，是加载Item的总数
     */
    @Override
    public int getItemCount() {
        // One row per list entry; there are no header or footer rows.
        return list.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binds only set values on them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_root;
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_order_number;
        private TextView tv_address;
        private TextView tv_meet_time;
        private TextView tv_paidan;
        private TextView btn_meet_time;
        private TextView btn_log;
        private ImageView iv_phone;
        private ImageView iv_use;
        private TextView tv_type;
        private TextView tv_tingzhi;
        private TextView tv_yichang;
        private TextView tv_keping;
        private TextView tv_tousu;
        private TextView tv_jiaji;
        private TextView tv_yuyue;

        public ViewHolder(View itemView) {
            super(itemView);

            // Runs once per holder, before the view lookups, and not again on later binds.
            AutoUtils.autoSize(itemView);
            ll_root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_order_number = (TextView) itemView.findViewById(R.id.tv_order_number);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_meet_time = (TextView) itemView.findViewById(R.id.tv_meet_time);
            tv_paidan = (TextView) itemView.findViewById(R.id.tv_paidan);
            btn_meet_time = (TextView) itemView.findViewById(R.id.btn_meet_time);
            btn_log = (TextView) itemView.findViewById(R.id.btn_log);
            // The field is named iv_phone but is bound to the layout's iv_call view.
            iv_phone = (ImageView) itemView.findViewById(R.id.iv_call);
            iv_use = (ImageView) itemView.findViewById(R.id.iv_use);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_tingzhi = (TextView) itemView.findViewById(R.id.tv_tingzhi);
            tv_yichang = (TextView) itemView.findViewById(R.id.tv_yichang);
            tv_keping = (TextView) itemView.findViewById(R.id.tv_keping);
            tv_tousu = (TextView) itemView.findViewById(R.id.tv_tousu);
            tv_jiaji = (TextView) itemView.findViewById(R.id.tv_jiaji);
        }
    }


}
