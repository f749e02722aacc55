/*
 * Shows a paged list of history orders for a date range, fetched through
 * HistoryOrderPresenter.getGrad with a JSON body held in jsonObject. initView builds the list, the
 * pull-to-refresh and load-more handlers and the status layout, then calls initData for page 1.
 * Each reply comes back to onSuccess or onFail, which fill or keep the list and stop the refresh
 * spinners. A HistoryEvent posted on EventBus replaces the date range and reloads from page 1. The
 * page number, the isFirst flag and the request body are shared by all these paths, and the list
 * is shared with the adapter.
 */
package com.zaldatia.kkl.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.HistoryOrderAdapter;
import com.zaldatia.kkl.base.BaseFragment;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.model.HistoryBean;
import com.zaldatia.kkl.model.HistoryEvent;
import com.zaldatia.kkl.presenter.HistoryOrderPresenter;
import com.zaldatia.kkl.ui.activity.HistoryOrderActivity;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.ui.activity.OrderLogActivity;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.utils.NetworkUtils;
import com.zaldatia.kkl.view.ClassicsFooter;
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
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HistortyWaitUserEvaFragment extends BaseFragment implements ObjectView {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;

    private HistoryOrderAdapter orderAdapter;
    /**
     * Backing list handed to the adapter by reference; it is only cleared or appended to and then
     * the adapter is notified, never replaced.
     */
    private List<HistoryBean.DataBean.ListBean> list = new ArrayList<>();
    /**
     * Page to request next; reset to 1 on refresh or date change and raised by one on load-more.
     */
    private int page = 1;
    Unbinder unbinder;
    /**
     * True only until the next initData call, which then shows the full-screen loading state
     * instead of relying on the refresh spinners.
     */
    boolean isFirst;
    private MyStatusView statusView;
    private StatusLayout statusLayout;
    /**
     * Request body reused across calls: the date range persists, while pageNo and pageSize are
     * overwritten on each initData.
     */
    private JSONObject jsonObject;
    private HistoryOrderPresenter orderPresenter;
    private Long twoMonthFirst;

    @Override
    public int getLayout() {
        return R.layout.fragment_order_handleno;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Binding must come first, because every view field used below is null until then.
        unbinder = ButterKnife.bind(this, mRootView);//绑定framents

        orderPresenter = new HistoryOrderPresenter();
        orderPresenter.attachView(this);

        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()).setSpinnerStyle(SpinnerStyle.Scale));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Shares list with the adapter, so onSuccess only has to change it and call
        // notifyDataSetChanged.
        orderAdapter = new HistoryOrderAdapter(getContext(), list, 3);
        recyclerView.setAdapter(orderAdapter);

        // One listener serves two child views of a row: the log button opens the order log for
        // that order, and the call icon dials the row's service phone; other child ids are
        // ignored.
        orderAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View v, Object object, int childId) {
                HistoryBean.DataBean.ListBean dataBean = (HistoryBean.DataBean.ListBean) object;
                switch (childId) {
                    case R.id.tv_log:
                        Intent intent = new Intent(getActivity(), OrderLogActivity.class);
                        intent.putExtra("orderId", dataBean.getOrderId());
                        intent.putExtra("quarter", dataBean.getQuarter());
                        startActivity(intent);
                        break;
                    case R.id.iv_call:
                        NetworkUtils.call(dataBean.getServicePhone(), getContext());
                        break;
                }
            }
        });
        // The default query range runs from the value DateUtils.getTwoMonthFirst returns up to the
        // current time in milliseconds; a HistoryEvent later replaces both bounds.
        twoMonthFirst = DateUtils.getTwoMonthFirst();
        jsonObject = new JSONObject();
        try {
            jsonObject.put("beginAcceptDate", twoMonthFirst);
            jsonObject.put("endAcceptDate", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 without the full-screen loading state; onSuccess then
                // clears the old rows before adding the new ones.
                page = 1;
                isFirst = false;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more asks for the next page, for example going from page 2 to page 3, and
                // onSuccess appends those rows to the ones already shown.
                page++;
                isFirst = false;
                initData();
            }
        });

        //自定义的加载失败页面
        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                // Retry resends the request with the current page and date range.
                initData();
            }
        });

        //进行添加
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();

        //加载首页数据
        isFirst = true;
        // On the first load, isFirst makes initData show the loading view once.
        initData();

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onHistoryEvent receives range changes
        // for the whole life of the fragment.
        EventBus.getDefault().register(this);//在当前页面注册
    }

    /**
     * Runs on the main thread, so it can touch the adapter and views directly; it relies on
     * jsonObject and orderAdapter having been created in initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryEvent(HistoryEvent event) {
        Long startTime = event.getStartTime();
        Long endTime = event.getEndTime();
        try {
            jsonObject.put("beginAcceptDate", startTime);
            jsonObject.put("endAcceptDate", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        page = 1;
        // Old rows are dropped at once and the adapter is told, so rows from the previous range do
        // not stay visible while the new request runs.
        list.clear();
        orderAdapter.notifyDataSetChanged();
        isFirst = true;
        initData();
    }

    /**
     * Called when the presenter reports that login is needed; the message is not shown, the login
     * screen opens and the host activity finishes.
     */
    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        orderPresenter.detachView();
    }


    @Override
    public void initData() {
        // Only the first load after initView or after a date change shows loading; refresh,
        // load-more and retry leave the current content in place.
        if (isFirst) {
            statusLayout.showLoading();
            isFirst = false;
        }
        try {
            jsonObject.put("pageNo", page);
            // Each request asks for a fixed page of 10 rows.
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        orderPresenter.getGrad(requestBody);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null, which is why onSuccess and onFail check
        // smartRefreshLayout and rel_empty before using them.
        unbinder.unbind();
    }

    @Override
    public void onSuccess(Object object) {
        statusLayout.showContent();
        HistoryBean bean = (HistoryBean) object;
        // Rows are cleared only for a successful first page; a failed page 1 keeps the old rows,
        // and any later page is appended.
        if (page == 1 && bean.getCode() == 0) {
            list.clear();
        }
        if (bean.getCode() == 0) {
            HistoryOrderActivity activity = (HistoryOrderActivity) getActivity();
            // Writes the total row count from the reply into tab 0 of the host; the cast requires
            // this fragment to sit inside HistoryOrderActivity.
            activity.setTitle(0, "待回访(" + bean.getData().getRowCount() + ")");
            list.addAll(bean.getData().getList());
            orderAdapter.notifyDataSetChanged();
            // The empty view follows the size of the whole accumulated list, not just this page,
            // so an empty later page keeps the existing rows shown.
            if (list.size() == 0) {
                if (rel_empty != null) rel_empty.setVisibility(View.VISIBLE);
            } else {
                if (rel_empty != null) rel_empty.setVisibility(View.GONE);
            }
        } else {
            showToast(bean.getMsg());
        }
        // Both spinners are stopped whichever way the reply went, so the user can pull again.
        if (smartRefreshLayout != null) {
            if (smartRefreshLayout.isRefreshing()) {
                smartRefreshLayout.finishRefresh();
            }
            if (smartRefreshLayout.isLoading()) {
                smartRefreshLayout.finishLoadmore();
            }
        }
    }

    @Override
    public void onFail() {
        // Any failure swaps the content for the retry view, whose button calls initData again.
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
}
