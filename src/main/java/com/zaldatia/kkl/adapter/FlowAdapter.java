/*
 * Turns a flat list of account flow records into a ListView sequence of month header items, each
 * followed by that month's records, with the headers pinned by PullStickyListView. inflaterItems
 * groups the records in a TreeMap keyed by the month string from DateUtils and flattens it into
 * items, which getView, getCount and getItemViewType all read. The overridden notifyDataSetChanged
 * runs inflaterItems before notifying, so items stays empty until the first such call. setNull
 * must come before that call if an empty list's header is to show a date.
 */
package com.zaldatia.kkl.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.FlowResult;
import com.zaldatia.kkl.model.Item;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.view.list.PullStickyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FlowAdapter extends BaseAdapter implements PullStickyListView.PinnedSectionListAdapter {

    private Activity context;
    private List<FlowResult.DataBean.ListBean> list;
    private List<Item> items;
    private TreeMap<String, List<FlowResult.DataBean.ListBean>> groupBills;
    private SimpleDateFormat sdf;
    private OnItemListener listener;
    private OnItemChildClickListener mChildListener;
    private String date;

    public void setOnItem(OnItemListener listener) {
        this.listener = listener;
    }

    public FlowAdapter(Activity activity,List<FlowResult.DataBean.ListBean> bills) {
        this.context = activity;
        this.list = bills;
        items = new ArrayList<>();
        groupBills = new TreeMap<>();
        sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    }


    public void setOnItemChildListener(OnItemChildClickListener listener) {
        this.mChildListener = listener;
    }

    /**
     * Stores the header text, which is used only when the record list is empty.
     */
    public void setNull(String date) {
        this.date = date;
    }

    /**
     * Clears items and groupBills before rebuilding them, so repeated calls never duplicate rows.
     */
    public void inflaterItems() {
        items.clear();
        groupBills.clear();
        if(list.size() == 0){
            // empty list still shows a header for the given date
            items.add(new Item(Item.SECTION,date,"0.0","0.0"));
        }
        for (FlowResult.DataBean.ListBean bill : list) {
            // Records whose months give the same string share one group and keep their list order
            // within it.
            String groupName = DateUtils.dateString(String.valueOf(bill.getMonth())) ;
            if (groupBills.containsKey(groupName)) {
                groupBills.get(groupName).add(bill);
            } else {
                List<FlowResult.DataBean.ListBean> tempBills = new ArrayList<>();
                tempBills.add(bill);
                groupBills.put(groupName, tempBills);
            }
        }

        // newest month first: a header item followed by its bills
        for (Map.Entry<String, List<FlowResult.DataBean.ListBean>> entry : groupBills.descendingMap().entrySet()) {
            // The header amounts come only from the group's first record; each group holds at
            // least one record, so get(0) always exists.
            items.add(new Item(Item.SECTION, entry.getKey(),String.valueOf(entry.getValue().get(0).getAmountIn()),String.valueOf(entry.getValue().get(0).getAmountOut())));
            for (FlowResult.DataBean.ListBean bill : entry.getValue()) {

                items.add(new Item(Item.ITEM, bill));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        final Item item = (Item) getItem(position);
        // SECTION items become month headers, and any other type is drawn as a record row.
        if (item.type == Item.SECTION) {
            view = LayoutInflater.from(context).inflate(R.layout.item_earn_detail_title, null);
            TextView itemMonth = (TextView) view.findViewById(R.id.item_month);
            TextView itemFlow = (TextView) view.findViewById(R.id.item_price);
            ImageView view1 = (ImageView) view.findViewById(R.id.iv_shaixuan);
            // Each amount shows with two decimals: "12.5" is shown as 12.50.
            itemFlow.setText("提现付款： ￥"+String.format("%.2f", Double.parseDouble(item.zhichu))+"元   完工及退补：￥"+String.format("%.2f", Double.parseDouble(item.shouru)));
            itemMonth.setText(item.groupName);

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_account_detail, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_time);
            TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
            RelativeLayout rel = view.findViewById(R.id.rel_root);
            TextView tv_from = view.findViewById(R.id.tv_from);
            String price = "";
            // A "+" is added only when the balance rose; for example, a balance of 120 after 100
            // with an amount of 20 shows +20.00, while a fall adds no sign here.
            if (item.getList().getBalance() > item.getList().getBeforeBalance()) {
                price += "+";
            }

            // Action type 50 gets its own price colour and hides the work-order line; every other
            // type shows its currency number after the label text.
            if (item.getList().getActionTypeValue() == 50) {
                tvPrice.setTextColor(context.getResources().getColor(R.color.shaixuan_sure_btn));
            } else {
                tvPrice.setTextColor(context.getResources().getColor(R.color.green));
            }

            if(item.getList().getActionTypeValue() != 50){
                tv_from.setVisibility(View.VISIBLE);
                tv_from.setText("来自工单"+item.getList().getCurrencyNo());
            }else{
                tv_from.setVisibility(View.GONE);
            }
            // The handler receives the Item rather than the raw record, and the record can be read
            // from it through getList.
            rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClickListener(view,item);
                }
            });

            tvPrice.setText(price + String.format("%.2f", item.getList().getAmount()));
            tvTitle.setText(item.getList().getActionType());
            // Date reads createDate as epoch milliseconds, and the result is shown to the minute,
            // with the seconds after a space.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm ss", Locale.getDefault());
            tvDate.setText(sdf.format(new Date(item.getList().getCreateDate())));
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * The two types are section headers and record rows; ListView expects getItemViewType to
     * return values from 0 up to one less than this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only month headers stay pinned at the top while their records scroll beneath them.
        return viewType == Item.SECTION;
    }

    @Override
    public void notifyDataSetChanged() {
        // Items are rebuilt before ListView is told to refresh, so getCount already matches the
        // new list when ListView asks for it.
        inflaterItems();
        super.notifyDataSetChanged();
    }

}
