/*
 * Adapts grouped account records to an ExpandableListView. parentList gives one header per group,
 * and map looks up that group's child items by the header's groupName. Headers show the group name
 * plus two totals that are stored as strings and parsed as doubles. Children show an entry's type,
 * time, signed amount and source work order, and a tap on a child goes to the listener set with
 * setOnItemLis. Each groupName in parentList must be a key in map, or the child lookups throw
 * NullPointerException.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.Item;
import com.zaldatia.kkl.utils.DateUtils;

import java.util.List;
import java.util.Map;

public class AccountAdapter extends BaseExpandableListAdapter{
    /**
     * Receives child taps and must be set before any child row is tapped, since the row's click
     * handler calls it directly.
     */
    private OnItemListener listener;

    public void setOnItemLis(OnItemListener listener) {
        this.listener = listener;
    }
    private List<Item> parentList;// 一级标题
    private Map<String, List<Item>> map;// 二级
    private final LayoutInflater inflater;
    private Context context;

    public AccountAdapter(Context context, Map<String, List<Item>> map, List<Item> parent) {
        this.context = context;
        this.map = map;
        this.parentList = parent;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Resolves the child through the group's name rather than its index: parentList supplies
     * groupName, and map supplies that group's list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String groupName = parentList.get(groupPosition).groupName; // 当前分组的名字
        return map.get(groupName).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position serves as the id, so ids repeat across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String groupName = parentList.get(groupPosition).groupName; // 当前分组的名字
        final Item item = map.get(groupName).get(childPosition);
        // Reuses the recycled row when one is given; inflating with a null parent means the
        // layout's root layout params are not applied.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_account_detail, null);
        final TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        final TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        final TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
        final TextView tv_from = (TextView) convertView.findViewById(R.id.tv_from);

        tv_title.setText(item.getList().getActionType());
        tv_time.setText(DateUtils.timesTampToStringOfLong(item.getList().getCreateDate()));

        // Action type value 50 hides the "来自工单" line; every other value shows it followed by the
        // currency number.
        if (item.getList().getActionTypeValue() != 50) {
            tv_from.setVisibility(View.VISIBLE);
            tv_from.setText("来自工单" + item.getList().getCurrencyNo());

        } else {
            tv_from.setVisibility(View.GONE);

        }
        String price = "";
        // "+" is added only when the balance rose. The amount shows with two decimals: 20.0 as
        // "+20.00".
        if (item.getList().getBalance() > item.getList().getBeforeBalance()) {
            price += "+";
        }
        tv_price.setText(price+ String.format("%.2f", item.getList().getAmount()));
        // Type 50 colours the amount with shaixuan_sure_btn, and every other type uses green.
        if (item.getList().getActionTypeValue() == 50) {
            tv_price.setTextColor(context.getResources().getColor(R.color.shaixuan_sure_btn));

        } else {
            tv_price.setTextColor(context.getResources().getColor(R.color.green));

        }

        // A new click listener is attached on each bind, so a recycled row always reports the item
        // it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClickListener(view,item);
            }
        });
        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose name has no key in map throws here as well.
        String item = parentList.get(groupPosition).groupName; // 当前分组的名字
        return map.get(item).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_earn_detail_title, null);

        final TextView tv_title = (TextView) convertView.findViewById(R.id.item_month);
        final TextView tv_time = (TextView) convertView.findViewById(R.id.item_price);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_shaixuan);

        // zhichu and shouru must be numeric strings, because Double.parseDouble throws
        // NumberFormatException on null or on text that is not a number.
        tv_title.setText(parentList.get(groupPosition).groupName);
        // Both totals show with two decimals. For example, zhichu "150.0" and shouru "80.5" show
        // as "150.00元" and "80.50元".
        tv_time.setText("提现付款："+String.format("%.2f", Double.parseDouble(parentList.get(groupPosition).zhichu))+ "元" + "   " +"完工及退补："+String.format("%.2f", Double.parseDouble(parentList.get(groupPosition).shouru))+"元");

        // Expanded groups show icon_down and collapsed groups show icon_up.
        if (isExpanded) {
            iv.setImageResource(R.drawable.icon_down);
        } else {
            iv.setImageResource(R.drawable.icon_up);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
