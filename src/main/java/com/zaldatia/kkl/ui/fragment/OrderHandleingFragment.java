/*
 * Shows a paged list of orders and lets the user act on each row. initData builds a JSON body from
 * the shared jsonObject and page fields and sends it through OrderPresenter, whose results come
 * back to success, fail or toLogin. success appends rows to the list the adapter shares and stops
 * any refresh or load-more spinner. Pull-to-refresh, load-more, RefreshEvent and ScreenEvent all
 * change page or the filter keys and then call initData. The EventBus registration made in
 * onCreate is removed in onDestroy.
 */
package com.zaldatia.kkl.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.OrderItemAdapter;
import com.zaldatia.kkl.base.BaseFragment;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.OrderResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.model.ScreenEvent;
import com.zaldatia.kkl.presenter.FinishOrderPresenter;
import com.zaldatia.kkl.presenter.OrderPresenter;
import com.zaldatia.kkl.ui.activity.DispatchActivity;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.ui.activity.MeetTimeActivity;
import com.zaldatia.kkl.ui.activity.NewOrderDetailActivity;
import com.zaldatia.kkl.ui.activity.OrderLogActivity;
import com.zaldatia.kkl.utils.NetworkUtils;
import com.zaldatia.kkl.view.BaseDialog;
import com.zaldatia.kkl.view.ClassicsFooter;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.OrderView;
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

/**
 * OrderView receives the list results from orderPresenter; CommonView receives the result of the
 * call-user request sent through finishOrderPresenter.
 */
public class OrderHandleingFragment extends BaseFragment implements OrderView, CommonView {

    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    private OrderPresenter orderPresenter;
    private OrderItemAdapter orderAdapter;
    /**
     * The adapter is given this same list instance, so rows are changed only by mutating it in
     * place and then calling notifyDataSetChanged.
     */
    private List<OrderResult.DataBean.ListBean> list = new ArrayList<>();
    /**
     * Page numbers start at 1. Load-more raises the page, while refresh, a filter change or a
     * RefreshEvent resets it to 1. success moves it back one when a page comes back empty.
     */
    private int page = 1;
    private MyStatusView statusView;
    private StatusLayout statusLayout;
    private FinishOrderPresenter finishOrderPresenter;
    Unbinder unbinder;
    /**
     * Set true in onCreate. initData shows the loading view only while this is true and then
     * clears it, so only the first load covers the screen.
     */
    boolean isFirst;
    /**
     * Created once in initView and reused for every request. Filter keys set by onScreenEvnet
     * therefore stay in later requests until the next filter overwrites them, while initData
     * rewrites the paging keys each time.
     */
    private JSONObject jsonObject;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    public int getLayout() {
        return R.layout.fragment_order_handleno;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Views must be bound before anything below touches them. They are unbound in
        // onDestroyView.
        unbinder= ButterKnife.bind(this,mRootView);
        orderPresenter = new OrderPresenter();
        orderPresenter.attachView(this);

        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);

        // Tapping retry on the status view calls initData again with the current page and filters.
        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        // statusLayout switches between ll_content and statusView. The calls to showLoading,
        // showContent and showRetry further down rely on this pairing.
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();

        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new OrderItemAdapter(getActivity(), list,1);
        recyclerView.setAdapter(orderAdapter);

        orderAdapter.setOnItemClickListener(new OnItemListener() {
            @Override
            public void onItemClickListener(View view, Object object) {
                final OrderResult.DataBean.ListBean bean = (OrderResult.DataBean.ListBean) object;
                Intent intent = new Intent(getActivity(), NewOrderDetailActivity.class);
                if (intent != null) {
                    intent.putExtra("orderId", bean.getOrderId());
                    intent.putExtra("quarter", bean.getQuarter());
                    startActivity(intent);
                }
            }
        });
        orderAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View v, Object object, int which) {
                // The adapter passes the row's bean as object, so this cast is only valid for rows
                // built from OrderResult list items.
                final OrderResult.DataBean.ListBean bean = (OrderResult.DataBean.ListBean) object;
                switch (which) {
                    case R.id.iv_call:
                        // On confirm, the call-user request is posted and the dialer opens with
                        // the service phone. The dialer does not wait for the request's result,
                        // which goes to requestSuccess or requestFail.
                        new BaseDialog(getContext(), R.style.dialog, "确认拨打号码？", new BaseDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    dialog.dismiss();
                                    // This local object shadows the field, so the call request
                                    // does not pick up the list's filter or paging keys.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("orderId", bean.getOrderId());
                                        jsonObject.put("quarter", bean.getQuarter());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                                    finishOrderPresenter.callUser(body);
                                    NetworkUtils.call(bean.getServicePhone(),getActivity());
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }).show();
                        break;
                    case R.id.tv_paidan:
                        // Sends the order id, quarter, area id and engineer id to the dispatch
                        // screen, using the extra keys exactly as written.
                        Intent intent = new Intent(getActivity(), DispatchActivity.class);
                        intent.putExtra("orderId", bean.getOrderId());
                        intent.putExtra("quarter", bean.getQuarter());
                        intent.putExtra("reaId", bean.getAreaId());
                        intent.putExtra("engineerId", bean.getEngineer().getId());
                        startActivity(intent);
                        break;

                    case R.id.btn_meet_time:
                        Intent intent2 = new Intent(getActivity(), MeetTimeActivity.class);
                        intent2.putExtra("orderId", bean.getOrderId());
                        intent2.putExtra("quarter", bean.getQuarter());
                        startActivity(intent2);
                        break;
                    case R.id.btn_log:
                        Intent intentLog = new Intent(getActivity(), OrderLogActivity.class);
                        intentLog.putExtra("orderId", bean.getOrderId());
                        intentLog.putExtra("quarter", bean.getQuarter());
                        startActivity(intentLog);
                        break;
                    default:
                        break;
                }
            }
        });
        // Must exist before the initial initData call below and before any ScreenEvent writes
        // filters into it.
        jsonObject = new JSONObject();
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to page 1 makes success clear the old rows before adding the new ones.
                page = 1;
                isFirst = false;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Asks for the next page. If it comes back empty, success moves page back so the
                // same page is requested on the next load-more.
                page = page + 1;
                isFirst = false;
                initData();
            }
        });
        // The first load. isFirst is still true from onCreate, so the loading view is shown.
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before initView, so the first initData sees isFirst as true.
        isFirst = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate. After this point the fragment
        // no longer receives refresh or filter events.
        EventBus.getDefault().unregister(this);
        orderPresenter.detachView();
        finishOrderPresenter.detachView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreshEvent(RefreshEvent event) {
        // Only code 0 triggers a reload, restarting from page 1 with the current filters.
        if (event.getCode() == 0) {
            page = 1;
            initData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenEvnet(ScreenEvent event) {
        String name = event.getName();
        String address = event.getAddress();
        String order_number = event.getOrder_number();
        String phone = event.getPhone();
        Long acceptStartTime = event.getAcceptStartTime();
        Long acceptEndTime = event.getAcceptEndTime();
        Long meetStartTime = event.getMeetStartTime();
        Long meetEndTime = event.getMeetEndTime();
        int orderType = event.getOrderType();
        try {
            jsonObject.put("orderNo", order_number);
            jsonObject.put("userName", name);
            jsonObject.put("phone", phone);
            jsonObject.put("address", address);
            jsonObject.put("orderServiceType", orderType);
            // The times are boxed Longs. Android's JSONObject.put removes the key when the value
            // is null, so a cleared range is dropped from the request rather than sent as a value.
            jsonObject.put("beginAcceptDate", acceptStartTime);
            jsonObject.put("endAcceptDate", acceptEndTime);
            jsonObject.put("beginAppointDate", meetStartTime);
            jsonObject.put("endAppointDate", meetEndTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new filter always restarts at page 1.
        page = 1;
        initData();
    }


    @Override
    public void initData() {
        if (isFirst) {
            statusLayout.showLoading();
            isFirst = false;
        }
        try {
            // listType is fixed at 20 for this list. pageSize 10 is the number of rows asked for
            // on each page.
            jsonObject.put("listType", 20);
            jsonObject.put("pageNo", page);
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is a snapshot of jsonObject at this moment, including any filter keys left from
        // earlier ScreenEvents.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        orderPresenter.getData(body);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields are null, which is why success and fail check
        // them before use.
        unbinder.unbind();
    }

    @Override
    public void success(OrderResult bean) {
        statusLayout.showContent();
        // Clearing only when page 1 succeeds keeps the old rows visible if a refresh returns an
        // error code.
        if (page == 1 && bean.getCode() == 0) {
            list.clear();
        }
        if (bean.getCode() == 0) {
            // Example: after page 3 is shown, load-more sets page to 4. If page 4 is empty, page
            // goes back to 3, and the next load-more asks for 4 again. An empty first page gives
            // 0, which is clamped back to 1.
            if (bean.getData().getList().size() == 0) {
                page = page - 1;//没有数据page-1
                if (page < 1) {
                    page = 1;
                }
            }
            list.addAll(bean.getData().getList());
            orderAdapter.notifyDataSetChanged();
            // The empty view depends on the total list size, not on this page, so an empty later
            // page keeps the existing rows visible.
            if (list.size() == 0) {
                if (rel_empty!=null) {
                    rel_empty.setVisibility(View.VISIBLE);
                }
            } else {
                if (rel_empty!=null) {
                    rel_empty.setVisibility(View.GONE);
                }
            }
        } else {
            // A non-zero code leaves the list and page unchanged and only shows the server
            // message.
            showToast(bean.getMsg());
        }
        // A response can arrive after the view is gone, when this field is null. Each spinner is
        // finished only if it is running.
        if (smartRefreshLayout != null) {
            if (smartRefreshLayout.isRefreshing()) {
                smartRefreshLayout.finishRefresh();
            }
            if (smartRefreshLayout.isLoading()) {
                smartRefreshLayout.finishLoadmore();
            }
        }
        Log.v("okhttp", "成功");
    }

    @Override
    public void toLogin(String msg) {
        // The login screen is started before the host activity is finished, so the user lands on
        // login.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        showToast(msg);
        getActivity().finish();
    }

    @Override
    public void fail() {
        // On failure, the retry view replaces the content but the list keeps its rows. Page is not
        // rolled back, so a failed load-more leaves it one higher.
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

    @Override
    public void requestSuccess(CommonResult bean) {

    }

    @Override
    public void requestFail() {

    }
}
