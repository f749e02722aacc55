/*
 * Holds three order-history fragments in a tabbed pager and lets the user narrow them to one
 * month. The filter button opens a month picker. Confirming posts a HistoryEvent on the default
 * EventBus with that month's start and end times. Reset posts a range from
 * DateUtils.getTwoMonthFirst() up to the current time. The activity keeps no date state; it only
 * broadcasts the range to EventBus subscribers.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.FragmentAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.HistoryEvent;
import com.zaldatia.kkl.ui.fragment.HistortyWaitUserEvaFragment;
import com.zaldatia.kkl.ui.fragment.HistoryFinishFragment;
import com.zaldatia.kkl.ui.fragment.HistoryPayFragment;
import com.zaldatia.kkl.utils.DateMonthHelper;
import com.zaldatia.kkl.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HistoryOrderActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * Fragment order matches listTitle index by index. Position 0 is the first tab and position 2
     * the last.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private FragmentAdapter fragmentAdapter;

    private int keping = 0;
    private int finish = 0;
    private int pay = 0;

    private static String[] mTabTitles = new String[]{"待回访", "已完成", "已审核"};

    private List<String> listTitle = new ArrayList<>();

    @Override
    protected void initView() {
        ButterKnife.bind(this);

        initViewPager();

    }

    public void setKeping(int keping) {
        this.keping = keping;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    private void initViewPager() {
        // Both lists are cleared before filling so a second call does not add duplicate tabs.
        fragments.clear();
        HistortyWaitUserEvaFragment histortyWaitUserEvaFragment = new HistortyWaitUserEvaFragment();
        HistoryFinishFragment historyFinishFragment = new HistoryFinishFragment();
        HistoryPayFragment historyPayFragment = new HistoryPayFragment();
        fragments.add(histortyWaitUserEvaFragment);
        fragments.add(historyFinishFragment);
        fragments.add(historyPayFragment);

        listTitle.clear();
        listTitle.add("待回访");
        listTitle.add("已完成");
        listTitle.add("已审核");
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, listTitle);
        viewPager.setAdapter(fragmentAdapter);
        // A limit of 3 with three pages keeps every fragment attached while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 设置标题内容
     */
    public void setTitle(int position, String title) {
        fragmentAdapter.setPageTitle(position, title);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_history_order;
    }

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }


    @OnClick({R.id.iv_back, R.id.iv_shaixuan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_shaixuan:
                showTime();
                break;
        }
    }

    private DateMonthHelper popHelper;


    private void showTime() {
        // A new helper is built on each click and kept in popHelper so the click handler can read
        // its date and close it.
        popHelper = new DateMonthHelper(getApplicationContext());
        popHelper.showAddressPop(viewPager, this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_pop_address_cencel:
                        popHelper.colsePopupwindow();
                        break;
                    case R.id.btn_pop_address_enter:
                        String date = popHelper.getDate();
                        // The picker date needs a four-digit year in characters 0-3 and a
                        // two-digit month in characters 5-6. Shorter or non-numeric text throws
                        // before any event is posted.
                        int year = Integer.parseInt(date.substring(0, 4));
                        int month = Integer.parseInt(date.substring(5, 7));

                        // Start and end of the chosen month come from DateUtils, and both go into
                        // one event so subscribers get the whole range together.
                        Long beginTime = DateUtils.getSupportBeginDayofMonth(year, month);
                        Long endTime = DateUtils.getSupportEndDayofMonth(year, month);
                        HistoryEvent historyEvent = new HistoryEvent();
                        historyEvent.setStartTime(beginTime);
                        historyEvent.setEndTime(endTime);
                        EventBus.getDefault().post(historyEvent);
                        popHelper.colsePopupwindow();
                        break;
                    // The popup is closed first, then the default range is posted: from
                    // DateUtils.getTwoMonthFirst() up to the current time in epoch milliseconds.
                    case R.id.btn_pop_reset:
                        popHelper.colsePopupwindow();
                        HistoryEvent history = new HistoryEvent();
                        history.setStartTime(DateUtils.getTwoMonthFirst());
                        history.setEndTime(System.currentTimeMillis());
                        EventBus.getDefault().post(history);
                        break;
                }
            }
        });
    }
}
