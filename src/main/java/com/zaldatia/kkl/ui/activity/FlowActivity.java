/*
 * Shows one month's account flow records as a paged list, with a swipeable row of month pages
 * above it that shows an income and an expense figure. initView builds the month strings, one page
 * view per month, the list adapter over the shared `list`, and the listeners. Month swipes,
 * pull-to-refresh, load-more, retry and the filter popup each change the shared fields `date`,
 * `page`, `value` and `isFirst`, then call initData. initData turns those fields into a JSON
 * request for the presenter. The ObjectView callbacks onSuccess and onFail then update the list,
 * the page totals, the empty view and the status overlay.
 */
package com.zaldatia.kkl.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.AccountDetailAdapter;
import com.zaldatia.kkl.adapter.FlowPagerAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.FlowResult;
import com.zaldatia.kkl.presenter.AccountListPresenter;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.view.ClassicsFooter;
import com.zaldatia.kkl.view.FlowPopWindow;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.ObjectView;
import com.zaldatia.kkl.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowActivity extends BaseActivity implements ObjectView {


    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.iv_shaixuan)
    TextView iv_shaixuan;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;

    /**
     * One-based page number sent as pageNo. It is set back to 1 on a month change, a filter change
     * or a pull-to-refresh, and raised by one on each load-more; onSuccess replaces the list only
     * when it is 1 and appends otherwise.
     */
    private int page = 1;

    private FlowPagerAdapter flowPagerAdapter;
    List<View> mList;
    ArrayList<String> mDatas;
    private AccountListPresenter accountListPresenter;
    List<FlowResult.DataBean.ListBean> list;
    private AccountDetailAdapter accountDetailAdapter;
    private String date;
    List<List<FlowResult.DataBean.ListBean>> map;
    private MyStatusView statusView;
    private StatusLayout statusLayout;

    /**
     * Filter type sent as "type" in every request. onSuccess also uses it to choose the totals: 1
     * or 3 shows income only, 2 shows expense only, and any other value shows both.
     */
    private int value = 0;
    private int dateValue1 = 0;

    /**
     * One-element lists handed to FlowPagerAdapter. onSuccess only ever overwrites element 0 and
     * then notifies the adapter, so the same two figures feed every month page.
     */
    private List<String> shouru = new ArrayList<>();
    private List<String> zhichu = new ArrayList<>();

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void initView() {

        ButterKnife.bind(this);
        accountListPresenter = new AccountListPresenter();
        accountListPresenter.attachView(this);
        mList = new ArrayList<>();
        mDatas = new ArrayList<>();
        list = new ArrayList<>();  //用于展示列表
        map = new ArrayList<>();

        // Number of month pages, defaulting to 1. It sets how many month strings are built, how
        // many page views are inflated and the offscreen limit, and the refresh listener captures
        // it.
        int count = getIntent().getIntExtra("count", 1);
        mDatas = DateUtils.getDateOfNumber(count);
        // The order of mDatas ends up reversed from what DateUtils returns. The first fetch at the
        // end of initView uses the last entry, index count - 1.
        Collections.reverse(mDatas);

        //刷新头部显示
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //刷新底部显示
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));


        //初始化mList
        for (int i = 0; i < count; i++) {
            // One page view per month, inflated with no parent and owned by FlowPagerAdapter
            // through mList.
            View view = LayoutInflater.from(this).inflate(R.layout.item_flow_viewpager, null);
            mList.add(view);
        }

        //初始化recycylerview
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager); //设置线性布局
        accountDetailAdapter = new AccountDetailAdapter(FlowActivity.this, list);
        // Tapping a record opens the detail screen and passes the record's fields as extras, so
        // that screen needs no request of its own.
        accountDetailAdapter.setOnItemClickListener(new OnItemListener() {
            @Override
            public void onItemClickListener(View view, Object object) {
                FlowResult.DataBean.ListBean item = (FlowResult.DataBean.ListBean) object;
                Intent intent = new Intent(FlowActivity.this, AccountDetail1Activity.class);
                intent.putExtra("beizhu", item.getDescription());
                intent.putExtra("time", item.getCreateDate());
                intent.putExtra("type", item.getActionType());
                intent.putExtra("price", item.getAmount());
                intent.putExtra("balance", item.getBalance());
                intent.putExtra("number", item.getCurrencyNo());
                intent.putExtra("actionTypeValue", item.getActionTypeValue());
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(accountDetailAdapter);

        // Seeds index 0 of both lists. Without it, the set(0, ...) calls in onSuccess would throw
        // IndexOutOfBoundsException on the first response.
        shouru.add("0.0");
        zhichu.add("0.0");

        flowPagerAdapter = new FlowPagerAdapter(mList, mDatas, shouru, zhichu);
        viewpager.setAdapter(flowPagerAdapter);
        // With the limit equal to the page count, every month page stays built while the user
        // swipes.
        viewpager.setOffscreenPageLimit(count);
        viewpager.setCurrentItem(count);
        viewpager.setPageMargin(40);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching months starts over: the new month string, page 1, and the loading
                // overlay shown again through isFirst.
                date = mDatas.get(position);
                posi = position;
                isFirst = true;
                page = 1;
                initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        posi = 0;

        //下拉刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With no months there is nothing to request, so the refresh only shows the empty
                // view and closes the header spinner itself.
                if (count == 0) {
                    rel_empty.setVisibility(View.VISIBLE);
                    refreshlayout.finishRefresh();  //刷新完成
                } else {
                    page = 1;
                    initData();
                }

            }
        });

        //上拉加载
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number is raised before the request so onSuccess sees page != 1 and
                // appends the new rows instead of replacing them.
                page++;
                initData();
            }
        });

        // Retry resends with whatever page, date and filter are current. It does not reset page,
        // so a failed load-more retries that same page.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();

        // First load uses the entry at index count - 1 and shows the full loading overlay.
        isFirst = true;
        date = mDatas.get(count - 1);
        initData();
    }

    /**
     * One-shot flag. The full loading overlay appears only on the first request after the screen
     * opens, the month changes or the filter changes. Refresh and load-more rely on their own
     * spinners.
     */
    boolean isFirst;

    private void initData() {
        JSONObject jsonObject = new JSONObject();
        if (isFirst) {
            statusLayout.showLoading();
            isFirst = false;
        }

        // Expects the year in characters 0-3 and the month in characters 5-6 of the date string. A
        // string shorter than seven characters, or with non-digits there, throws before any
        // request is sent.
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));

        try {
            jsonObject.put("pageNo", page);
            // Fixed page size of 20 records per request.
            jsonObject.put("pageSize", 20);
            jsonObject.put("year", year);
            jsonObject.put("month", month);
            jsonObject.put("type", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        accountListPresenter.getNewData(requestBody);

    }

    @Override
    protected int setLayout() {
        return R.layout.activity_flow;
    }

    @Override
    public void onSuccess(Object object) {
        FlowResult bean = (FlowResult) object;
        // Any code other than 0 is handled as a failure: the retry view, spinners stopped.
        if (bean.getCode() == 0) {
            statusLayout.showContent();
            if (page == 1) {
                list.clear();
            }
            // The totals come from the first record of the whole accumulated list, not from a sum.
            // For example, with value 2 the income shows "0.0" and the expense shows the first
            // record's getAmountOut().
            list.addAll(bean.getData().getList());
            if (list.size() > 0) {
                if (value == 1 || value == 3) {
                    shouru.set(0, String.valueOf(list.get(0).getAmountIn()));
                    zhichu.set(0, "0.0");
                } else if (value == 2) {
                    shouru.set(0, "0.0");
                    zhichu.set(0, String.valueOf(list.get(0).getAmountOut()));
                } else {
                    shouru.set(0, String.valueOf(list.get(0).getAmountIn()));
                    zhichu.set(0, String.valueOf(list.get(0).getAmountOut()));
                }
                flowPagerAdapter.notifyDataSetChanged();
            } else {
                shouru.set(0, "0.0");
                zhichu.set(0, "0.0");
                flowPagerAdapter.notifyDataSetChanged();
            }
            // The empty view is updated only for page 1, so a load-more that returns no rows
            // leaves the existing list and empty view as they were.
            if (page == 1) {
                if (list.size() == 0) {
                    rel_empty.setVisibility(View.VISIBLE);
                } else {
                    rel_empty.setVisibility(View.GONE);
                }
            }
            accountDetailAdapter.notifyDataSetChanged();

            // Closes whichever spinner started this request, header for refresh or footer for
            // load-more. A request from a page swipe or the filter leaves both untouched.
            if (smartRefreshLayout != null) {
                if (smartRefreshLayout.isRefreshing()) {
                    smartRefreshLayout.finishRefresh();
                }
                if (smartRefreshLayout.isLoading()) {
                    smartRefreshLayout.finishLoadmore();
                }
            }
        } else {
            onFail();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accountListPresenter.detachView();
    }

    int posi = -1;

    /**
     * Shows the retry view and stops both spinners. The rows already in `list` and the page totals
     * are kept.
     */
    @Override
    public void onFail() {
        statusLayout.showRetry();
        if (smartRefreshLayout != null) {
            if (smartRefreshLayout.isRefreshing()) {
                smartRefreshLayout.finishRefresh();
            }
            if (smartRefreshLayout.isLoading()) {
                smartRefreshLayout.finishLoadmore();
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_shaixuan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_shaixuan:
                showPop();
                break;
        }
    }

    private void showPop() {
        // The popup gets the current filter and dateValue1. On a selection only the flag is stored
        // into value. The list is cleared at once so old rows vanish, then page 1 is fetched with
        // the loading overlay.
        FlowPopWindow flowPopWindow = new FlowPopWindow(FlowActivity.this, value, dateValue1);
        flowPopWindow.showPopupWindow(llRoot);
        flowPopWindow.setOnSelectListener(new FlowPopWindow.OnItemSelectListener() {
            @Override
            public void onItemClick(int flag, int dateValue) {
                value = flag;
                list.clear();
                accountDetailAdapter.notifyDataSetChanged();
                isFirst = true;
                page = 1;
                initData();
            }
        });
    }
}
