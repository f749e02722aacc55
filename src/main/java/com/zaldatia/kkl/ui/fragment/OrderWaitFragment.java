/*
 * Shows a paged list of orders fetched with listType 40, ten per page, and lets the user open
 * details, logs, meet times or dispatch for each order, or call its service phone. initView wires
 * the views, two presenters and the item listeners, then loads page 1. Pull-to-refresh, load-more,
 * a RefreshEvent with code 0 and a ScreenEvent all end in initData. initData writes the current
 * page into the shared jsonObject and hands its serialized form to orderPresenter. Results come
 * back through success or fail, which update list, the adapter, the empty view and the refresh
 * spinners.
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

public class OrderWaitFragment extends BaseFragment implements OrderView,CommonView {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    private OrderItemAdapter orderAdapter;
    /**
     * Passed by reference to orderAdapter's constructor; success changes it in place and then
     * calls notifyDataSetChanged on that adapter.
     */
    private List<OrderResult.DataBean.ListBean> list = new ArrayList<>();
    private OrderPresenter orderPresenter;
    private FinishOrderPresenter finishOrderPresenter;
    /**
     * Sent as pageNo and starts at 1; load-more raises it before the request, and success lowers
     * it again when a page comes back empty.
     */
    private int page = 1;
    Unbinder unbinder;
    private StatusLayout statusLayout;
    private MyStatusView statusView;
    /**
     * One request object reused for every list request: filter fields put in by onScreenEvnet stay
     * until the next ScreenEvent overwrites them, because initData only rewrites listType, pageNo
     * and pageSize.
     */
    private JSONObject jsonObject;
    /**
     * Set true in onCreate so that only the first initData shows the full loading view; refresh
     * and load-more clear it and rely on the SmartRefreshLayout spinners instead.
     */
    boolean isFirst;

    @Override
    public int getLayout() {
        return R.layout.fragment_order_handleno;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Binding has to come first, since recyclerView, smartRefreshLayout, rel_empty and
        // ll_content are filled by ButterKnife from mRootView and are used by the steps below.
        unbinder = ButterKnife.bind(this, mRootView);
        orderPresenter = new OrderPresenter();
        orderPresenter.attachView(this);
        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);
        //设置状态布局
        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                // Retry re-runs initData with whatever page and filters are current at that
                // moment.
                initData();
            }
        });
        //设置状态布局
        statusLayout = new StatusLayout.Builder().setContentView(ll_content).
                setStatusView(statusView).build();
        //下拉刷新样式
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        //上拉加载样式
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).
                setSpinnerStyle(SpinnerStyle.Scale));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new OrderItemAdapter(getActivity(), list,1);
        recyclerView.setAdapter(orderAdapter);
        //条目点击事件
        orderAdapter.setOnItemClickListener(new OnItemListener() {
            @Override
            public void onItemClickListener(View view, Object object) {
                OrderResult.DataBean.ListBean bean = (OrderResult.DataBean.ListBean) object;
                Intent intent = null;
                // isNewOrder picks the detail screen: 0 opens OrderDetailActivity, 1 opens
                // NewOrderDetailActivity, and any other value leaves intent null, so the tap does
                // nothing.
                if (bean.getIsNewOrder() == 0) {
                    intent = new Intent(getActivity(), OrderDetailActivity.class);
                } else if (bean.getIsNewOrder() == 1) {
                    intent = new Intent(getActivity(), NewOrderDetailActivity.class);
                }
                if (intent != null) {
                    // orderId and quarter are passed together to every screen and request started
                    // from this list.
                    intent.putExtra("orderId", bean.getOrderId());
                    intent.putExtra("quarter", bean.getQuarter());
                    startActivity(intent);
                }
            }
        });
        //条目子控件的点击事件
        orderAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View v, Object object, int resId) {
                OrderResult.DataBean.ListBean bean = (OrderResult.DataBean.ListBean) object;
                switch (resId) {
                    case R.id.btn_log:
                        //点击记录跳转到订单日志页面
                        Intent intent = new Intent(getActivity(), OrderLogActivity.class);
                        intent.putExtra("orderId", bean.getOrderId());
                        intent.putExtra("quarter",bean.getQuarter());
                        startActivity(intent);
                        break;
                    case R.id.btn_meet_time:
                        //点击见面时间跳转到见面时间页面
                        Intent intentMeet = new Intent(getActivity(), MeetTimeActivity.class);
                        intentMeet.putExtra("orderId", bean.getOrderId());
                        intentMeet.putExtra("quarter",bean.getQuarter());
                        startActivity(intentMeet);
                        break;
                    case R.id.iv_call:
                        //拨打电话弹框提示用户点击
                        new BaseDialog(getContext(), R.style.dialog,
                                "确认拨打号码？", new BaseDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                // Confirming posts the order's orderId and quarter through
                                // finishOrderPresenter.callUser and then hands the service phone
                                // number to NetworkUtils.call; cancelling only dismisses the
                                // dialog.
                                if (confirm) {
                                    dialog.dismiss();
                                    // A local JSONObject, separate from the jsonObject field, so
                                    // this request carries none of the list filters or paging
                                    // fields.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("orderId",bean.getOrderId());
                                        jsonObject.put("quarter",bean.getQuarter());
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
                        //点击派单跳转到派单页面
                        Intent intent1 = new Intent(getActivity(), DispatchActivity.class);
                        intent1.putExtra("orderId", bean.getOrderId());
                        intent1.putExtra("quarter",bean.getQuarter());
                        // The area id is put under the key "reaId"; DispatchActivity can read it
                        // only by that key.
                        intent1.putExtra("reaId",bean.getAreaId());
                        intent1.putExtra("engineerId",bean.getEngineer().getId());
                        startActivity(intent1);
                        break;
                }
            }
        });
        // Created before the first initData below, which writes its paging fields into it.
        jsonObject = new JSONObject();
        //下拉刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1, so success clears the list before adding the new
                // first page.
                page = 1;
                isFirst = false;
                initData();
            }
        });
        //上拉加载
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page advances before the request is sent; if that page comes back empty,
                // success moves it back.
                page ++;
                isFirst = false;
                initData();
            }
        });
        // The first load of page 1 shows the loading view, because isFirst was set in onCreate.
        page = 1;
        initData();
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        isFirst = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The presenters are detached in onDestroy, while the bound views were already released in
        // onDestroyView.
        orderPresenter.detachView();
        finishOrderPresenter.detachView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreshEvent(RefreshEvent event) {
        // Only code 0 reloads, starting from page 1; other codes are ignored, and any filters
        // already in jsonObject are kept.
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
        // With org.json, putting a null value removes the key, so a null text or time field drops
        // that filter from the request instead of sending null.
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
        page = 1;
        initData();
    }

    @Override
    public void initData() {
        // Later loads keep the list on screen while the refresh header or footer spins.
        if (isFirst) {
            statusLayout.showLoading();
            isFirst = false;
        }
        try {
            // Paging fields are overwritten on every call, so the same object serves each page;
            // listType stays 40 for every request from this fragment.
            jsonObject.put("listType", 40);
            jsonObject.put("pageNo", page);
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is serialized here, so later changes to jsonObject do not alter a request
        // already handed to the presenter.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        orderPresenter.getData(body);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void success(OrderResult bean) {
        // showContent runs even when the code is nonzero, replacing a loading or retry view.
        statusLayout.showContent();
        // Page 1 replaces the list, and any other page appends to it. A nonzero code leaves the
        // list as it is.
        if (page == 1 && bean.getCode() == 0) {
            list.clear();
        }
        if (bean.getCode() == 0) {
            // Example: if load-more on page 3 returns no items, page drops to 2, so the next
            // load-more asks for page 3 again; an empty page 1 would give 0, which is clamped back
            // to 1.
            if (bean.getData().getList().size() == 0) {
                page = page - 1;
                if (page < 1) {
                    page = 1;
                }
            }
            list.addAll(bean.getData().getList());
            orderAdapter.notifyDataSetChanged();
            if (list.size() == 0) {
                // ButterKnife's unbind sets bound fields to null, so these checks cover a response
                // that arrives after onDestroyView.
                if (rel_empty != null) {
                    rel_empty.setVisibility(View.VISIBLE);
                }
            } else {
                if (rel_empty != null) {
                    rel_empty.setVisibility(View.GONE);
                }
            }
        } else {
            // A nonzero code shows the server message and leaves page, list and the empty view as
            // they were.
            showToast(bean.getMsg());
        }
        // Both spinners are checked, because this callback answers refresh, load-more, event
        // reloads and retry alike.
        if (smartRefreshLayout !=null ) {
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
        // Opens LoginActivity, shows the message, then finishes the host activity so that going
        // back does not return to this list.
        startActivity(new Intent(getActivity(),LoginActivity.class));
        showToast(msg);
        getActivity().finish();
    }

    @Override
    public void fail() {
        // The retry view's button calls initData again with the page that just failed.
        statusLayout.showRetry();
        if (smartRefreshLayout !=null ) {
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
