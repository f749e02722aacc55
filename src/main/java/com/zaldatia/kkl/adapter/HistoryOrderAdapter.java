/*
 * Binds order-history entries to rows inflated from item_history_order, with the ViewHolder
 * looking up each row's views once. On every bind, onBindViewHolder reads the isPrimary flag from
 * SPUtils and fills the order number, address, contact, a date chosen by the constructor's type, a
 * line per service and a price breakdown summed over the services. Taps on the log text and the
 * call icon go to the child listener with the row's bean and the tapped view's id. That listener
 * is called without a null check, so setOnItemChildClickListener has to be called before rows can
 * be tapped.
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
import com.zaldatia.kkl.model.HistoryBean;
import com.zaldatia.kkl.model.OrderResult;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.utils.SPUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HistoryOrderAdapter extends RecyclerView.Adapter<HistoryOrderAdapter.ViewHolder>  {

    /**
     * Kept by reference from the constructor, so getItemCount and every bind see later changes to
     * this same list.
     */
    List<HistoryBean.DataBean.ListBean> list;
    private Context mContext;
    private OnItemListener listener;
    private OnItemChildClickListener mChildListener;
    private OrderResult.DataBean.ListBean bean;
    /**
     * Picks the date shown in tv_time: 1 uses the close date, 2 the engineer invoice date, 3 the
     * appointment date and turns on the extra badges. Any other value leaves tv_time untouched by
     * this adapter.
     */
    private int type=0;

    public HistoryOrderAdapter(Context context, List<HistoryBean.DataBean.ListBean> list,int type) {
        this.list = list;
        this.mContext=context;
        this.type =type;
    }

    public void setOnItemClickListener(OnItemListener listener) {
        this.listener = listener;
    }

    /**
     * The listener gets the clicked view, the row's HistoryBean entry and either R.id.tv_log or
     * R.id.iv_call, so one callback can tell the two actions apart.
     */
    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
           mChildListener = itemChildClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 为ViewHolder引入布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_order, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Read from SPUtils on every bind, with false as the default. isPrimary decides further
        // down whether the price and its label are visible.
        Boolean hasSub = (Boolean) SPUtils.get(mContext, "hasSub", false);
        Boolean isPrimary  = (Boolean) SPUtils.get(mContext, "isPrimary", false);
        String id = (String) SPUtils.get(mContext, "id","");
        holder.tv_order_number.setText(list.get(position).getOrderNo());
        holder.tv_address.setText(list.get(position).getServiceAddress());
        if(type ==1){
            // The raw date is turned into a String and parsed back into a long before DateUtils
            // formats it. A value that does not parse as a number would throw here.
            holder.tv_time.setText(DateUtils.timesTampToStringOfLong(Long.valueOf(Long.parseLong(String.valueOf(list.get(position).getCloseDate())))));
        }else if(type==2){
            holder.tv_time.setText(DateUtils.timesTampToStringOfLong(Long.valueOf(Long.parseLong(String.valueOf(list.get(position).getEngineerInvoiceDate())))));
        }

        // This check is separate from the if above, so type 3 gets its appointment date and badges
        // here. tv_yichang is shown only when the abnormal flag equals 1.
        if(type ==3){
            holder.tv_keping.setVisibility(View.VISIBLE);
            holder.tv_time.setText(DateUtils.timesTampToStringOfLong(Long.valueOf(Long.parseLong(String.valueOf(list.get(position).getAppointDate())))));
            if(list.get(position).getAppAbnormalyFlag()==1){
                holder.tv_yichang.setVisibility(View.VISIBLE);
            }else{
                holder.tv_yichang.setVisibility(View.GONE);
            }
        }else{
            holder.tv_keping.setVisibility(View.GONE);
        }
        holder.tv_phone.setText(list.get(position).getServicePhone());
        holder.tv_name.setText(list.get(position).getUserName());
        // Joins one line per service with "\n" and no leading newline. For example, visit 2,
        // product A, type B, qty 1, unit 台 gives "第2次上门  A  B  1台".
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<list.get(position).getServices().size();i++){
            if(!(i==0)){
                sb.append("\n");
            }
           sb.append("第");
           sb.append(list.get(position).getServices().get(i).getServiceTimes());
           sb.append("次上门");
           sb.append("  ");
           sb.append(list.get(position).getServices().get(i).getProductName());
           sb.append("  ");
           sb.append(list.get(position).getServices().get(i).getServiceTypeName());
           sb.append("  ");
           sb.append(list.get(position).getServices().get(i).getQty());
           sb.append(list.get(position).getServices().get(i).getUnit());
        }
        holder.tv_service.setText(sb.toString());
        // The click handler captures the position from bind time and looks the bean up in list
        // when tapped.
        holder.tv_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChildListener.onItemChildClick(view,list.get(position),R.id.tv_log);
            }
        });
        //如果是投诉单展示
        if(list.get(position).getIsComplained()==1){
            holder.tv_tousu.setVisibility(View.VISIBLE);
        }else{
            holder.tv_tousu.setVisibility(View.GONE);
        }

        // Sums each charge kind over all services: price from getEngineerCharge, price_1 to
        // price_5 from the service, travel, express, material and other charges.
        StringBuilder sbPrice = new StringBuilder();
        Double price = 0.0;
        Double price_1 = 0.0;
        Double price_2 = 0.0;
        Double price_3 = 0.0;
        Double price_4 = 0.0;
        Double price_5 = 0.0;
        for (int i=0;i<list.get(position).getServices().size();i++){
            double serviceCharge = list.get(position).getServices().get(i).getEngineerServiceCharge();
            price_1+=serviceCharge;
            double travelCharge = list.get(position).getServices().get(i).getEngineerTravelCharge();
            price_2+=travelCharge;
            double expressCharge = list.get(position).getServices().get(i).getEngineerExpressCharge();
            price_3+=expressCharge;
            double materialCharge = list.get(position).getServices().get(i).getEngineerMaterialCharge();
            price_4+=materialCharge;
            double otherCharge = list.get(position).getServices().get(i).getEngineerOtherCharge();
            price_5+=otherCharge;
            double engineerCharge = list.get(position).getServices().get(i).getEngineerCharge();
            price+=engineerCharge;
        }
        // Only nonzero parts get a label, and there is no separator between parts. For example,
        // engineer 50, service 40 and travel 10 give "￥50.0(服务费:￥40.0远程费:￥10.0)". All zeros give
        // "￥0.0()".
        sbPrice.append("￥");
        sbPrice.append(price);
        sbPrice.append("(");
        if(price_1!=0){
            sbPrice.append("服务费:￥");
            sbPrice.append(price_1);
        }
        if(price_2!=0){
            sbPrice.append("远程费:￥");
            sbPrice.append(price_2);
        }
        if (price_3!=0){
            sbPrice.append("快递费:￥");
            sbPrice.append(price_3);
        }
        if(price_4!=0){
            sbPrice.append("配件费:￥");
            sbPrice.append(price_4);
        }
        if(price_5!=0){
            sbPrice.append("其他费用:￥");
            sbPrice.append(price_5);
        }
        sbPrice.append(")");
        holder.tv_price.setText(sbPrice.toString());
        // The price and its text4 label are shown only when the stored isPrimary flag is true.
        if(!isPrimary){
            holder.text4.setVisibility(View.GONE);
            holder.tv_price.setVisibility(View.GONE);
        }else{
            holder.text4.setVisibility(View.VISIBLE);
            holder.tv_price.setVisibility(View.VISIBLE);
        }


        holder.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChildListener.onItemChildClick(view,list.get(position),R.id.iv_call);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, found once per inflated row so that rebinding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_root;
        private TextView tv_order_number;
        private TextView tv_address;
        private TextView tv_time;
        private TextView tv_log ;
        private TextView tv_price ;

        private TextView tv_service ;
        private ImageView iv_call;
        private TextView tv_name;
        private TextView tv_phone;
        private ImageView text4;
        private TextView tv_keping;
        private TextView tv_yichang;
        private TextView tv_tousu;

        public ViewHolder(View itemView) {
            super(itemView);
            // AutoUtils.autoSize is applied to the inflated root before the child views are looked
            // up.
            AutoUtils.autoSize(itemView);
            ll_root = (LinearLayout)itemView.findViewById(R.id.ll_root);
            tv_order_number = (TextView)itemView.findViewById(R.id.tv_order_number);
            tv_address = (TextView)itemView.findViewById(R.id.tv_address);
            tv_time = (TextView)itemView.findViewById(R.id.tv_time);
            tv_log = (TextView)itemView.findViewById(R.id.tv_log);
            tv_price = (TextView)itemView.findViewById(R.id.tv_price);
            tv_service = (TextView) itemView.findViewById(R.id.tv_service);
            iv_call = (ImageView) itemView.findViewById(R.id.iv_call);
            tv_name = (TextView)itemView.findViewById(  R.id.tv_name);
            text4 = (ImageView) itemView.findViewById(R.id.text4);
            tv_keping = (TextView)itemView.findViewById(R.id.tv_keping);
            tv_yichang = (TextView)itemView.findViewById(R.id.tv_yichang);
            tv_tousu = (TextView)itemView.findViewById(R.id.tv_tousu);
            tv_phone = (TextView)itemView.findViewById(R.id.tv_phone);
        }
    }

}
