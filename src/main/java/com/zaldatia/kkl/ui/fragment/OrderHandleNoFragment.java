/*
 * Shows a paged, pull-to-refresh list of orders fetched through OrderPresenter, and opens detail,
 * dispatch, appointment-time or log screens from each row. initView binds the views, attaches both
 * presenters, wires the row callbacks and asks for page 1. Pull-to-refresh, load-more, retry and
 * the EventBus filter and refresh events all change the shared page counter and call initData.
 * initData writes paging fields into the shared jsonObject and sends it as a JSON body. Replies
 * come back through success or fail, which replace or extend the list, toggle the empty view and
 * stop the running refresh or load-more animation. onCreate registers on EventBus and sets isFirst
 * before initView runs, and onDestroy undoes the registration and detaches the presenters.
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
import com.zaldatia.kkl.ui.activity.OrderDetailActivity;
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

//未受理页面
public class OrderHandleNoFragment extends BaseFragment implements OrderView, CommonView {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    Unbinder unbinder;
    /**
     * Built over the same list instance that success mutates, so each change is followed by
     * notifyDataSetChanged.
     */
    private OrderItemAdapter orderAdapter;

    /**
     * Only ever cleared and refilled in place, never reassigned, so the adapter keeps reading the
     * current rows.
     */
    private List<OrderResult.DataBean.ListBean> list = new ArrayList<>();
    /**
     * One-based page number sent as pageNo. success reads it to decide whether to replace the list
     * or append to it.
     */
    private int page = 1;

    private OrderPresenter orderPresenter;
    /**
     * Holds the request body across calls, so filter keys written by onScreenEvnet stay in every
     * later page request until the next filter event overwrites them.
     */
    private JSONObject jsonObject;
    private FinishOrderPresenter finishOrderPresenter;
    /**
     * True from onCreate so that only the first initData shows the loading status. Refresh and
     * load-more clear it before requesting.
     */
    boolean isFirst;

    private MyStatusView statusView;
    private StatusLayout statusLayout;

    @Override
    public int getLayout() {
        return R.layout.fragment_order_handleno;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Log.e("info", "Fragment--onCreateView()");
        // Must run before any use of the @BindView fields below, which stay null until bound.
        unbinder = ButterKnife.bind(this, mRootView);
        orderPresenter = new OrderPresenter();
        orderPresenter.attachView(this);
        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);
        // Retry re-sends the request for whatever page is current.
        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();

        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new OrderItemAdapter(getActivity(), list, 1);
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setOnItemClickListener(new OnItemListener() {
            @Override
            public void onItemClickListener(View view, Object object) {
                OrderResult.DataBean.ListBean bean = (OrderResult.DataBean.ListBean) object;
                Intent intent = null;
                // isNewOrder 0 opens OrderDetailActivity and 1 opens NewOrderDetailActivity. Any
                // other value leaves intent null, so the tap does nothing.
                if (bean.getIsNewOrder() == 0) {
                    intent = new Intent(getActivity(), OrderDetailActivity.class);
                } else if (bean.getIsNewOrder() == 1) {
                    intent = new Intent(getActivity(), NewOrderDetailActivity.class);
                }
                if (intent != null) {
                    intent.putExtra("orderId", bean.getOrderId());
                    intent.putExtra("quarter", bean.getQuarter());
                    startActivity(intent);
                }

            }
        });
        orderAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View v, Object object, int resId) {
                final OrderResult.DataBean.ListBean bean = (OrderResult.DataBean.ListBean) object;
                switch (resId) {
                    case R.id.iv_call:
                        // On confirm the dialog closes, callUser sends orderId and quarter to the
                        // server, and then the service phone is dialled. Cancelling only closes
                        // the dialog.
                        new BaseDialog(getContext(), R.style.dialog, "确认拨打号码？", new BaseDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    dialog.dismiss();
                                    // This local object shadows the field, so the filter and
                                    // paging body is not touched by the call report.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("orderId", bean.getOrderId());
                                        jsonObject.put("quarter", bean.getQuarter());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                                    finishOrderPresenter.callUser(body);
                                    NetworkUtils.call(bean.getServicePhone(), getActivity());
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }).show();

                        break;
                    case R.id.tv_paidan:
                        Intent intent1 = new Intent(getActivity(), DispatchActivity.class);
                        intent1.putExtra("orderId", bean.getOrderId());
                        intent1.putExtra("quarter", bean.getQuarter());
                        intent1.putExtra("reaId", bean.getAreaId());
                        intent1.putExtra("engineerId", bean.getEngineer().getId());
                        startActivity(intent1);
                        break;
                    case R.id.btn_meet_time:
                        Intent intentMeet = new Intent(getActivity(), MeetTimeActivity.class);
                        intentMeet.putExtra("orderId", bean.getOrderId());
                        intentMeet.putExtra("quarter", bean.getQuarter());
                        startActivity(intentMeet);
                        break;
                    case R.id.btn_log:
                        Intent intent = new Intent(getActivity(), OrderLogActivity.class);
                        intent.putExtra("orderId", bean.getOrderId());
                        intent.putExtra("quarter", bean.getQuarter());
                        startActivity(intent);
                        break;
                }
            }
        });

        // Created once per view. Filter and paging keys are added to it later and kept between
        // requests.
        jsonObject = new JSONObject();
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarting at page 1 makes success clear the list before adding the fresh rows.
                page = 1;
                isFirst = false;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // If this page comes back empty, success steps page back. For example, page 3
                // returns nothing and page becomes 2, so the next load-more asks for page 3 again.
                page++;
                isFirst = false;
                initData();
            }
        });
        // First request when the view is created; isFirst is still true here, so the loading
        // status shows.
        page = 1;
        initData();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("info", "Fragment--onCreate()");
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        isFirst = true;
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.e("info", "Fragment--onStop()");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("info", "Fragment--onDestroy()");
        EventBus.getDefault().unregister(this);
        // Both presenters were attached in initView.
        orderPresenter.detachView();
        finishOrderPresenter.detachView();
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
            jsonObject.put("beginAcceptDate", acceptStartTime);
            jsonObject.put("endAcceptDate", acceptEndTime);
            jsonObject.put("beginAppointDate", meetStartTime);
            jsonObject.put("endAppointDate", meetEndTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // a new filter starts again from the first page
        page = 1;
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreshEvent(RefreshEvent event) {
        int code = event.getCode();
        // Only code 0 reloads from page 1; other codes are ignored.
        if (code == 0) {
            page = 1;
            initData();
        }
    }


    @Override
    public void initData() {
        // After the first load, progress is shown by the refresh header and footer instead of the
        // status layout.
        if (isFirst) {
            statusLayout.showLoading();
            isFirst = false;
        }
        try {
            // Paging fields are overwritten on every call, so the body always holds the current
            // page. Each page asks for 10 rows.
            jsonObject.put("listType", 10);
            jsonObject.put("pageNo", page);
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body carries every key in jsonObject, filters included.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        orderPresenter.getData(body);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife nulls the bound fields here. success and fail therefore null-check
        // smartRefreshLayout and rel_empty, since a reply can arrive after the view is gone.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void success(OrderResult bean) {
        // Content is shown even when the reply code is nonzero.
        statusLayout.showContent();
        // A first-page result replaces the list; any later page is appended to it. A reply with a
        // nonzero code leaves the list as it is.
        if (page == 1 && bean.getCode() == 0) {
            list.clear();
        }
        if (bean.getCode() == 0) {
            // An empty page moves page back by one, clamped at 1. For example, page 1 empty gives
            // 0, which becomes 1 again.
            if (bean.getData().getList().size() == 0) {
                page--;
                if (page < 1) {
                    page = 1;
                }
            }
            list.addAll(bean.getData().getList());
            orderAdapter.notifyDataSetChanged();
            // The empty view depends on the whole accumulated list, not on the page just received.
            if (list.size() == 0) {
                if (rel_empty != null) {
                    rel_empty.setVisibility(View.VISIBLE);
                }
            } else {
                if (rel_empty != null) {
                    rel_empty.setVisibility(View.GONE);
                }
            }
        } else {
            // A nonzero code shows the server message and leaves the list and page unchanged.
            showToast(bean.getMsg());
        }
        // Either animation may be running, depending on whether refresh or load-more started the
        // request, so both are checked.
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
    public void toLogin(String msg) {
        // Opens login, shows the message, then finishes the host activity.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        showToast(msg);
        getActivity().finish();
    }

    @Override
    public void fail() {
        // The retry view replaces the content even if earlier pages are already in the list.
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
