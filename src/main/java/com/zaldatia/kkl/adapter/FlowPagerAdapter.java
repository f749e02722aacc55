package com.zaldatia.kkl.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Month pages of the statement screen. Each page is an item_flow_viewpager view showing its month
 * and the income/expense totals. The totals lists hold the selected month's sums at index 0 (the
 * caller overwrites that entry after each load), so every page shows the latest loaded sums.
 */
public class FlowPagerAdapter extends PagerAdapter {

    private List<View> pages;
    private ArrayList<String> months;
    private List<String> shouru;
    private List<String> zhichu;

    public FlowPagerAdapter(List<View> pages, ArrayList<String> months, List<String> shouru, List<String> zhichu) {
        this.pages = pages;
        this.months = months;
        this.shouru = shouru;
        this.zhichu = zhichu;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        fillPage(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Refills the texts of every page, then tells the ViewPager.
     */
    @Override
    public void notifyDataSetChanged() {
        for (int i = 0; i < pages.size(); i++) {
            fillPage(i);
        }
        super.notifyDataSetChanged();
    }

    private void fillPage(int position) {
        View view = pages.get(position);
        TextView tv_month = view.findViewById(R.id.tv_month);
        TextView tv_shouru = view.findViewById(R.id.tv_shouru);
        TextView tv_zhichu = view.findViewById(R.id.tv_zhichu);
        tv_month.setText(DateUtils.dateString(months.get(position)));
        tv_shouru.setText("收入 ￥" + shouru.get(0));
        tv_zhichu.setText("支出 ￥" + zhichu.get(0));
    }
}
