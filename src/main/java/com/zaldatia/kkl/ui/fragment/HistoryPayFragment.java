/*
 * Shows a paged list of history orders, requested with isEngineerInvoiced set to 1, for a date
 * window that defaults to DateUtils.getTwoMonthFirst() through the current time. initView binds
 * the views, attaches the presenter, builds a single shared JSON filter and starts the first load.
 * Pull-to-refresh, load-more, the retry view and a posted HistoryEvent all change page, isFirst or
 * the date window and then call initData. initData writes the paging keys into that same filter
 * and hands it to HistoryOrderPresenter. Replies come back through the ObjectView callbacks
 * onSuccess and onFail, which fill the adapter's list and close any open refresh or load-more
 * spinner.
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
import com.zaldatia.kkl.adapter.FragmentAdapter;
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

public class HistoryPayFragment extends BaseFragment implements ObjectView {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    Unbinder unbinder;
    FragmentAdapter adapter;
    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;
    /**
     * Decides whether initData shows the full-screen loading view. initData clears it after use,
     * and refresh and load-more clear it first so only the pull spinner shows.
     */
    boolean isFirst;
    private HistoryOrderAdapter orderAdapter;
    private HistoryOrderPresenter orderPresenter;
    /**
     * The same instance is handed to orderAdapter, so every change to it must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private List<HistoryBean.DataBean.ListBean> list = new ArrayList<>();
    /**
     * A 1-based page number sent as pageNo. It returns to 1 on refresh and on a new date window,
     * and load-more raises it.
     */
    private int page = 1;
    private Long twoMonthFirst;
    /**
     * Reused for every request. The date keys persist across pages, while initData overwrites the
     * paging keys on each call.
     */
    private JSONObject jsonObject;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    private MyStatusView statusView;
    private StatusLayout statusLayout;

    @Override
    public int getLayout() {
        return R.layout.fragment_order_handleno;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must run before anything below touches the @BindView fields, which stay null until
        // bound.
        unbinder = ButterKnife.bind(this, mRootView);
        orderPresenter = new HistoryOrderPresenter();
        orderPresenter.attachView(this);

        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity())
                .setSpinnerStyle(SpinnerStyle.Scale));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new HistoryOrderAdapter(getActivity(), list, 2);
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, Object model, int resId) {
                // The cast relies on the adapter passing the row's ListBean as the model.
                HistoryBean.DataBean.ListBean bean = (HistoryBean.DataBean.ListBean) model;
                switch (resId) {
                    case R.id.iv_call:
                        //拨打电话
                        NetworkUtils.call(bean.getServicePhone(), getContext());
                        break;
                    case R.id.tv_log://查看日志
                        Intent intent = new Intent(getActivity(), OrderLogActivity.class);
                        intent.putExtra("orderId", bean.getOrderId());
                        intent.putExtra("quarter", bean.getQuarter());
                        startActivity(intent);
                        break;
                }
            }
        });
        // The default window is given in epoch milliseconds, from getTwoMonthFirst() up to now.
        // onHistoryEvent replaces both ends.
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
                // Starting again from page 1 makes onSuccess clear the old rows before adding the
                // fresh ones.
                page = 1;
                isFirst = false;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Pages after the first are appended to the existing rows, because onSuccess
                // clears the list only when page is 1.
                page++;
                isFirst = false;
                initData();
            }
        });

        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                // Retry repeats the request with the current page and date window.
                initData();
            }
        });
        // Switches the fragment between ll_content and statusView for the loading, content and
        // retry states.
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();
        isFirst = true;
        initData();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so date-window events keep
        // arriving while the view is rebuilt.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it clears the list and notifies the adapter.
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
        // The old window's rows are cleared at once, so they never sit under the new window while
        // the request is in flight.
        list.clear();
        orderAdapter.notifyDataSetChanged();
        // A new window brings back the full-screen loading view rather than a pull spinner.
        isFirst = true;
        initData();
    }

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        // Finishing the host activity stops Back from returning to this screen after the login
        // redirect.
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
        if (isFirst) {
            statusLayout.showLoading();
            isFirst = false;
        }
        try {
            jsonObject.put("pageNo", page);
            // The page size is fixed at 10, so the same value is sent with every pageNo.
            jsonObject.put("pageSize", 10);
            jsonObject.put("isEngineerInvoiced", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is built from jsonObject as it stands at this moment. Later edits to the filter
        // only affect later requests.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        orderPresenter.getData(body);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onSuccess(Object object) {
        statusLayout.showContent();
        HistoryBean bean = (HistoryBean) object;
        // A page 1 reply with code 0 replaces the list; a nonzero code keeps the rows shown.
        if (page == 1 && bean.getCode() == 0) {
            list.clear();
        }
        if (bean.getCode() == 0) {
            HistoryOrderActivity activity = (HistoryOrderActivity) getActivity();
            // The cast relies on the host being HistoryOrderActivity. The title at index 2 carries
            // the server's total rowCount, so a rowCount of 37 shows as "(37)" after the label.
            activity.setTitle(2, "已入账(" + bean.getData().getRowCount() + ")");

            list.addAll(bean.getData().getList());
            orderAdapter.notifyDataSetChanged();
            // The empty view depends on the accumulated list, so an empty later page does not hide
            // rows already loaded.
            if (list.size() == 0) {
                if (rel_empty != null)
                    rel_empty.setVisibility(View.VISIBLE);
            } else {
                if (rel_empty != null)
                    rel_empty.setVisibility(View.GONE);
            }
        } else {
            showToast(bean.getMsg());
        }
        // After onDestroyView, ButterKnife's unbind nulls the bound fields, so a late reply must
        // check before using the layout.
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
        // Any failure switches to the retry view, including a failed load-more over rows already
        // shown.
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
