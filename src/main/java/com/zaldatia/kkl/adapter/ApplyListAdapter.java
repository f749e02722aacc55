/*
 * Lists parts applications in a RecyclerView whose last position is a button row; every earlier
 * position holds an ApplyListResult.DataBean from listDatas. Binding an application fills its
 * photo grid, time, status, way and remarks, rebuilds one inflated row per part inside llItem, and
 * totals the quantity. It also totals the price unless the type is "厂家寄发". The isDo flag decides
 * whether delete, return-parts and the bottom button are shown. Taps on photos, on those two
 * actions and on the button all go to the OnItemChildClickListener, with the bean (null for the
 * button) and a view id that tells them apart.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseAdapter;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.ApplyListResult;
import com.zaldatia.kkl.model.OrderResult;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.view.GridViewInScroll;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * context, mInflater, listDatas and isDo, used below, come from BaseAdapter.
 */
public class ApplyListAdapter extends BaseAdapter<RecyclerView.ViewHolder> {
    /**
     * Replaced on each bind of an application that has photos, and holds the file paths for that
     * row's grid.
     */
    private List<Object> imgList = new ArrayList<>();// 图片链接 List
    private ImageAdapter imageAdapter;
    private GridViewImageApapter gridViewImageApapter;
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    private OnItemChildClickListener mChildListener;
    private int type;
    private OrderResult.DataBean.ListBean bean;
    private OnItemListener listener;


    /**
     * isDo is handed to the base class and later read to show or hide the action views and the
     * button.
     */
    public ApplyListAdapter(Context context, List<Object> listDatas, boolean isDo) {
        super(context, listDatas, isDo);
    }

    public void setOnItemClickListener(OnItemListener listener) {
        this.listener = listener;
    }
    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        mChildListener = itemChildClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates an application row and any other type the button row; the types
        // come from getItemViewType.
        if (viewType == 0) {
            return new ItemViewHolder(mInflater.inflate(R.layout.item_apply_list, parent, false));
        } else {
            return new ButtonViewHolder(mInflater.inflate(R.layout.item_button_apply, parent, false));
        }
    }

    // 最后一项是按钮，其余是申请单
    @Override
    public int getItemViewType(int position) {
        // For example, with 4 entries, positions 0 to 2 get type 0 and position 3 gets type 1. So
        // listDatas must end with an entry for the button, and a list of one entry shows only the
        // button.
        if (position != listDatas.size() - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            // The cast requires every entry except the last to be an ApplyListResult.DataBean.
            final ApplyListResult.DataBean bean = (ApplyListResult.DataBean) listDatas.get(position);
            // When the application has photos, a fresh path list and grid adapter are built for
            // this row; with none, the grid is hidden.
            if (bean.getPhotos().size()>0){
            imgList = new ArrayList<>();
            for (int i=0;i<bean.getPhotos().size();i++){
                imgList.add(bean.getPhotos().get(i).getFilePath());
            }
            Log.v("okhttp",""+imgList.size());
            gridViewImageApapter = new GridViewImageApapter(context, imgList);
            ((ItemViewHolder) holder).gridview.setAdapter(gridViewImageApapter);
            ((ItemViewHolder) holder).gridview.setVisibility(View.VISIBLE);
            }else {
                ((ItemViewHolder) holder).gridview.setVisibility(View.GONE);
            }
            ((ItemViewHolder) holder).tvTime.setText(DateUtils.timesTampToStringOfLong(bean.getCreateDate()));
            ((ItemViewHolder) holder).tvStatus.setText(bean.getStatusName());
            ((ItemViewHolder) holder).tvWay.setText(bean.getApplyType());
            ((ItemViewHolder) holder).tvBeizhu.setText(bean.getRemarks());
            ((ItemViewHolder) holder).llItem.removeAllViews();
            // sum counts units across all parts, and priceSum adds price times quantity only for
            // types other than "厂家寄发". For example, parts priced 20 x2 and 35 x1 give sum 2+1=3
            // and priceSum 40+35=75.0.
            int sum = 0;
            Double priceSum=0.00;
            for (int i =0;i<bean.getItems().size();i++){
                // Each part row is inflated without a parent and appended to llItem, which was
                // emptied just above so that a recycled holder does not keep the previous
                // application's parts.
                View view = LayoutInflater.from(context).inflate(R.layout.item_apply_parts, null);
                TextView  tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView  tv_number = (TextView) view.findViewById(R.id.tv_number);
                TextView  tv_price = (TextView) view.findViewById(R.id.tv_price);

                // For "厂家寄发" the per-part price is hidden and left out of priceSum.
                if (bean.getApplyType().equals("厂家寄发")){
                    tv_price.setVisibility(View.GONE);
                }else{
                    tv_price.setVisibility(View.VISIBLE);


                    // The unit price is shown as stored after "￥", without the two-decimal
                    // formatting used for the total.
                    tv_price.setText("￥"+bean.getItems().get(i).getPrice());
                    priceSum =priceSum+ bean.getItems().get(i).getPrice() *bean.getItems().get(i).getQty();

                }
                tv_name.setText(bean.getItems().get(i).getProductName());
                tv_number.setText("x"+bean.getItems().get(i).getQty());
                sum = sum + bean.getItems().get(i).getQty();

                ((ItemViewHolder) holder).llItem.addView(view);

            }
            // The summary shows the count only for 厂家寄发. Otherwise it is, for example,
            // "共3个,共75.00元".
            if (bean.getApplyType().equals("厂家寄发")){
                ((ItemViewHolder) holder).tvSum.setText("共" + sum + "个");
            }else{
                ((ItemViewHolder) holder).tvSum.setText("共"+sum+"个"+"," + "共"+String.format("%.2f", priceSum)+"元");

            }
            // With isDo set, delete always shows and return-parts follows returnFlag: 0 hides it
            // and 1 shows it, while any other value leaves the visibility the recycled view
            // already had.
            if (isDo){
                ((ItemViewHolder) holder).tvDelete.setVisibility(View.VISIBLE);
                if (bean.getReturnFlag() ==0 ){
                    ((ItemViewHolder) holder).tvReturnParts.setVisibility(View.GONE);
                }else if (bean.getReturnFlag() == 1){
                    ((ItemViewHolder) holder).tvReturnParts.setVisibility(View.VISIBLE);
                }
            }else{
                ((ItemViewHolder) holder).tvDelete.setVisibility(View.GONE);
                ((ItemViewHolder) holder).tvReturnParts.setVisibility(View.GONE);
            }

            ((ItemViewHolder) holder).gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // A photo tap reports the whole bean with R.id.recyclerView as the id, not the
                // index of the tapped photo.
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mChildListener.onItemChildClick(view, bean, R.id.recyclerView);
                }
            });

            ((ItemViewHolder) holder).tvReturnParts.setOnClickListener(new View.OnClickListener() {
                // Return-parts and delete taps pass the bean with their own view ids, so one
                // listener can tell the actions apart.
                @Override
                public void onClick(View view) {
                    mChildListener.onItemChildClick(view, bean, R.id.tv_return_parts);
                }
            });
            ((ItemViewHolder) holder).tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mChildListener.onItemChildClick(view, bean, R.id.tv_delete);
                }
            });
        } else if (holder instanceof ButtonViewHolder) {
            //Button 数据填充
            if (!isDo){
                ((ButtonViewHolder) holder).btnSure.setVisibility(View.GONE);
            }
            ((ButtonViewHolder) holder).btnSure.setOnClickListener(new View.OnClickListener() {
                // The button reports a null bean with R.id.btn_sure; the listener is attached even
                // when isDo has hidden the button.
                @Override
                public void onClick(View view) {
                    mChildListener.onItemChildClick(view, null, R.id.btn_sure);

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // The count includes the trailing button row.
        return listDatas.size();
    }


    /**
     * Holds one application row's views; llItem receives the part rows added at bind time, and
     * gridview shows the photos.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvWay, tvTime,tvSum, tvStatus, tvBeizhu,tvDelete,tvReturnParts;
        GridViewInScroll gridview;
        LinearLayout llItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // 把子View 加入 AutoUtils 进行适配。
            AutoUtils.autoSize(itemView);
            tvWay = (TextView) itemView.findViewById(R.id.tv_way);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
            tvReturnParts = (TextView) itemView.findViewById(R.id.tv_return_parts);
            llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tvSum = (TextView) itemView.findViewById(R.id.tv_sum);
            tvBeizhu = (TextView) itemView.findViewById(R.id.tv_beizhu);
            gridview = (GridViewInScroll) itemView.findViewById(R.id.gridView);


        }
    }

    /**
     * Holds the button row, which has only btnSure.
     */
    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        Button btnSure;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            btnSure = (Button) itemView.findViewById(R.id.btn_sure);
        }
    }


}
