/*
 * Lists history orders page by page for a date range through HistoryOrderPresenter.getData. Every
 * request also carries isEngineerInvoiced set to 0, alongside the paging and date fields, in one
 * shared jsonObject. initView wires the list, the refresh and load-more handlers and the status
 * layout, then starts page 1. Replies arrive at onSuccess or onFail, which update the list and
 * title or show the retry view, and both stop the spinners. HistoryEvent posts from EventBus reset
 * the range and reload from the first page, with the page counter, isFirst flag and list shared
 * among all these paths.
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

public class HistoryFinishFragment extends BaseFragment implements ObjectView {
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
     * Same list object the adapter draws from; code only clears or appends to it and then notifies
     * the adapter.
     */
    private List<HistoryBean.DataBean.ListBean> list = new ArrayList<>();
    /**
     * Next page to fetch: 1 after a refresh or range change, plus one for each load-more.
     */
    private int page = 1;
    Unbinder unbinder;
    /**
     * Set only by initView and onHistoryEvent, and consumed by the next initData to show the
     * loading view once.
     */
    boolean isFirst;
    private MyStatusView statusView;
    private StatusLayout statusLayout;
    /**
     * Holds the date range between calls; initData rewrites the paging fields each time before
     * sending.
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
        // Must run before any bound view is touched below.
        unbinder = ButterKnife.bind(this, mRootView);//绑定framents
        orderPresenter = new HistoryOrderPresenter();
        orderPresenter.attachView(this);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets this list by reference, so later changes only need
        // notifyDataSetChanged.
        orderAdapter = new HistoryOrderAdapter(getActivity(), list, 1);
        recyclerView.setAdapter(orderAdapter);

        // Row child clicks: tv_log opens OrderLogActivity with that order's id and quarter, and
        // iv_call dials its service phone; any other id does nothing.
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

        // Start of the default range comes from DateUtils.getTwoMonthFirst and the end is the
        // current time in milliseconds, until a HistoryEvent overrides them.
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
                // Pull-to-refresh fetches page 1 again, and onSuccess replaces the rows only if
                // that reply succeeds.
                page = 1;
                isFirst = false;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Moves to the following page, for example from 1 to 2, whose rows onSuccess adds
                // after the current ones.
                page++;
                isFirst = false;
                initData();
            }
        });
        //自定义的加载失败页面
        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                // Resends with whatever page and range are current; isFirst is already false here,
                // so no loading view appears.
                initData();
            }
        });
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();

        //加载首页数据
        isFirst = true;
        // This first request is the only one from initView, and isFirst shows the loading view for
        // it.
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so range changes reach onHistoryEvent while the
        // fragment exists.
        EventBus.getDefault().register(this);//在当前页面注册
    }

    /**
     * Delivered on the main thread; needs jsonObject and orderAdapter from initView to exist.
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
        // Clears rows at once so the old range's orders vanish before the new reply arrives.
        list.clear();
        orderAdapter.notifyDataSetChanged();
        isFirst = true;
        initData();
    }


    /**
     * Ignores msg, opens the login screen and finishes the host activity.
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
        // Shows the full-screen loading state only for a first load; other calls rely on the
        // refresh spinners.
        if (isFirst) {
            statusLayout.showLoading();
            isFirst = false;
        }
        try {
            jsonObject.put("pageNo", page);
            jsonObject.put("pageSize", 10);
            // Sent as 0 on every request together with pageNo and pageSize, which ask for 10 rows
            // per page.
            jsonObject.put("isEngineerInvoiced", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The full object, dates included, becomes the JSON request body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        orderPresenter.getData(requestBody);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is the reason for the null checks in onSuccess
        // and onFail.
        unbinder.unbind();
    }

    @Override
    public void onSuccess(Object object) {
        statusLayout.showContent();
        HistoryBean bean = (HistoryBean) object;
        // A successful page 1 replaces the rows; later pages are appended, and a failed reply
        // leaves the list unchanged.
        if (page == 1 && bean.getCode() == 0) {
            list.clear();
        }
        if (bean.getCode() == 0) {
            HistoryOrderActivity activity = (HistoryOrderActivity) getActivity();
            // Puts the total row count from the reply into tab 1 of HistoryOrderActivity; the cast
            // requires that host.
            activity.setTitle(1, "待审核(" + bean.getData().getRowCount() + ")");
            list.addAll(bean.getData().getList());
            orderAdapter.notifyDataSetChanged();
            // Checks the accumulated list, so the empty view appears only when no rows are held at
            // all.
            if (list.size() == 0) {
                if (rel_empty != null) rel_empty.setVisibility(View.VISIBLE);
            } else {
                if (rel_empty != null) rel_empty.setVisibility(View.GONE);
            }
        } else {
            showToast(bean.getMsg());
        }
        // Stops whichever spinner is running, after success or an error code alike.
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
        // The retry view replaces the content; its button calls initData with the same page.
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
