/*
 * ListView adapter for parts applications. Every position except the last becomes a card showing
 * the apply type, time, status, remarks, one line per part, totals and a photo grid. The last
 * position becomes a row holding only a confirm button, and the data at that index is never drawn
 * as a card. getView inflates a fresh view on each call and ignores convertView. isDo controls the
 * delete, return-parts and confirm actions, whose taps go to mChildListener, while photo-grid taps
 * go to mPosListener.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemChildPosClickListener;
import com.zaldatia.kkl.model.ApplyListResult;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.view.GridViewInScroll;

import java.util.ArrayList;
import java.util.List;

public class ListViewApplyAdapter extends BaseAdapter {

    /**
     * View type returned for data cards.
     */
    public static final int ITEM_TYPE = 0;
    /**
     * View type returned for the final confirm-button row.
     */
    public static final int BUTTON_TYPE = 1;

    private List<ApplyListResult.DataBean> list;
    private LayoutInflater mInflater = null;
    private Context context;

    private OnItemChildClickListener mChildListener;
    private OnItemChildPosClickListener mPosListener;
    private boolean isDo;

    public ListViewApplyAdapter(Context context,List<ApplyListResult.DataBean> list,boolean isDo) {
        this.context = context;
        this.list = list;
        this.isDo = isDo;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The other methods read list without this guard.
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last index gets BUTTON_TYPE. For example, with a size of 3, positions 0 and 1
        // are cards and position 2 is the button row.
        int lastPosition = list.size() -1;
        return  lastPosition > position ? ITEM_TYPE:BUTTON_TYPE;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
           mChildListener = itemChildClickListener;
    }

    public void setmPosListener(OnItemChildPosClickListener itemChildClickListener){
        mPosListener = itemChildClickListener;
    }

    @Override
    public Object getItem(int i) {
        // Both branches of the conditional return the same list.get(i).
        return list.get(i) != null ? list.get(i) : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    boolean noLoad = true;

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        int type = getItemViewType(position);
        switch (type) {
            case ITEM_TYPE:
                 final ApplyListResult.DataBean bean = list.get(position);
                ItemViewHolder itemViewHolder = new ItemViewHolder();
                // convertView is replaced by a newly inflated layout on every call. The holder is
                // not stored with setTag, so nothing is reused between calls.
                convertView = mInflater.inflate(R.layout.item_apply_list, null, false);
                itemViewHolder.tvWay = (TextView) convertView.findViewById(R.id.tv_way);
                itemViewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                itemViewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                itemViewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
                itemViewHolder.tvReturnParts =(TextView)convertView.findViewById(R.id.tv_return_parts);
                itemViewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
                itemViewHolder.tvSum = (TextView) convertView.findViewById(R.id.tv_sum);
                itemViewHolder.tvBeizhu = (TextView) convertView.findViewById(R.id.tv_beizhu);
                itemViewHolder.gridview =(GridViewInScroll) convertView.findViewById(R.id.gridView);
                // createDate is converted with Long.valueOf before DateUtils formats it.
                itemViewHolder.tvTime.setText(DateUtils.timesTampToStringOfLong(Long.valueOf(bean.getCreateDate())));
                itemViewHolder.tvStatus.setText(bean.getStatusName());
                itemViewHolder.tvWay.setText(bean.getApplyType());
                itemViewHolder.tvBeizhu.setText(bean.getRemarks());
                itemViewHolder.llItem.removeAllViews();
                int sum = 0;
                Double priceSum = 0.0;
                // Inflates one line per part. qty is always added to sum, but the price line is
                // shown and added to priceSum only when the apply type is not 厂家寄发.
                for(int i=0;i<bean.getItems().size();i++){
                    View view = LayoutInflater.from(context).inflate(R.layout.item_apply_parts,null);
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                    TextView tv_number= (TextView) view.findViewById(R.id.tv_number);
                    TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                    if(bean.getApplyType().equals("厂家寄发")){
                        tv_price.setVisibility(View.GONE);
                    }else{
                        tv_price.setVisibility(View.VISIBLE);
                        tv_price.setText("￥"+bean.getItems().get(i).getPrice());
                        Double price = bean.getItems().get(i).getPrice();
                        // Adds unit price times quantity, so 12.5 at qty 2 adds 25.0.
                        priceSum +=price*bean.getItems().get(i).getQty();
                    }
                    tv_name.setText(bean.getItems().get(i).getProductName());
                    tv_number.setText("x"+bean.getItems().get(i).getQty());
                    sum +=bean.getItems().get(i).getQty();
                    itemViewHolder.llItem.addView(view);
                }
                // Parts priced 12.5 x2 and 3.0 x1 give "共3个,共28.00元"; for 厂家寄发 the text is only
                // "共3个".
                if(bean.getApplyType().equals("厂家寄发")){
                    itemViewHolder.tvSum.setText("共"+sum+"个");
                }else{
                    itemViewHolder.tvSum.setText("共"+sum+"个"+",共"+String.format("%.2f", priceSum)+"元");
                }
                // Collects the file path of each photo so the inner GridViewAdapter can display
                // them.
                List<String> itemImage = new ArrayList<>();
                for(int j=0;j<bean.getPhotos().size();j++){
                    itemImage.add(bean.getPhotos().get(j).getFilePath());
                }
                GridViewAdapter mAdapter = new GridViewAdapter(context,itemImage);
                itemViewHolder.gridview.setAdapter(mAdapter);

                // With isDo on, delete is always visible and return-parts is shown for returnFlag
                // 1 and hidden for 0; any other flag value keeps the layout's default visibility.
                // With isDo off, both are hidden.
                if(isDo){
                    itemViewHolder.tvDelete.setVisibility(View.VISIBLE);
                    if(bean.getReturnFlag() ==0){
                        itemViewHolder.tvReturnParts.setVisibility(View.GONE);
                    }else if (bean.getReturnFlag() ==1){
                        itemViewHolder.tvReturnParts.setVisibility(View.VISIBLE);
                    }
                }else{
                    itemViewHolder.tvDelete.setVisibility(View.GONE);
                    itemViewHolder.tvReturnParts.setVisibility(View.GONE);
                }

                itemViewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Passes the tapped photo's grid index together with the application bean,
                        // using R.id.recyclerView as the action id.
                        mPosListener.onItemChildClick(view,bean,i,R.id.recyclerView);
                    }
                });
                itemViewHolder.tvReturnParts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mChildListener.onItemChildClick(view,bean,R.id.tv_return_parts);
                    }
                });

                itemViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mChildListener.onItemChildClick(view,bean,R.id.tv_delete);
                    }
                });
                break;

            case BUTTON_TYPE:
                ButtonViewHolder buttonViewHolder = new ButtonViewHolder();
                convertView = mInflater.inflate(R.layout.item_button_apply, null, false);
                buttonViewHolder.btnSure = (Button) convertView.findViewById(R.id.btn_sure);
                // The confirm button is visible only when isDo is on.
                if(isDo){
                    buttonViewHolder.btnSure.setVisibility(View.VISIBLE);
                }else{
                    buttonViewHolder.btnSure.setVisibility(View.GONE);
                }
                buttonViewHolder.btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A confirm tap sends a null bean, so the listener must not expect data
                        // for R.id.btn_sure.
                        mChildListener.onItemChildClick(view,null,R.id.btn_sure);
                    }
                });
                break;
        }


        return convertView;
    }

    /**
     * Plain holder for one card's views. A new one is made on each getView call and used only
     * within that call.
     */
    class ItemViewHolder {

        TextView tvWay;
        GridViewInScroll gridview;

        TextView tvTime;

        TextView tvStatus;
        TextView tvDelete;
        TextView tvReturnParts;
        LinearLayout llItem;
        TextView tvSum;
        TextView tvBeizhu;

    }

    /**
     * Holder for the confirm-button row, also created anew on each getView call.
     */
    class ButtonViewHolder {
        Button btnSure;

    }

}
