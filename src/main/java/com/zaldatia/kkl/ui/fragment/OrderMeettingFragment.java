/*
 * Fragment that shows a paged, pull-to-refresh list of orders and lets the user open an order,
 * dispatch it, set a meeting time, view its log or call the service phone. The request body is
 * built in initData and sent through OrderPresenter, and the result comes back through success or
 * fail, which fill the list and stop the refresh or load-more animation. The fields page and
 * jsonObject are shared by refresh, load-more, the two EventBus handlers and the callbacks, so
 * filters set by a ScreenEvent stay in force for every later page. onCreate sets isFirst before
 * initView runs its first load, so only that load shows the loading state.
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

public class OrderMeettingFragment extends BaseFragment implements OrderView, CommonView {

    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Set by ButterKnife in initView and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;
    private OrderPresenter orderPresenter;
    private FinishOrderPresenter finishOrderPresenter;
    private OrderItemAdapter orderAdapter;
    /**
     * success changes this list in place and then calls notifyDataSetChanged on the adapter that
     * was built from it, so the list is never replaced with a new object.
     */
    private List<OrderResult.DataBean.ListBean> list = new ArrayList<>();
    /**
     * One-based page number sent as pageNo. Load-more raises it; refresh, a filter change or a
     * RefreshEvent resets it to 1; success lowers it again when a page comes back empty.
     */
    private int page = 1;
    private MyStatusView statusView;
    private StatusLayout statusLayout;
    /**
     * One request object is reused for every load, so filter keys stay until a later ScreenEvent
     * overwrites or removes them, while the paging keys are rewritten on each call.
     */
    private JSONObject jsonObject;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    /**
     * True from onCreate until the first initData, so the full-screen loading state shows only
     * once. Refresh and load-more clear it as well, because their own spinners show progress.
     */
    boolean isFirst;

    @Override
    public int getLayout() {
        return R.layout.fragment_order_handleno;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, mRootView);
        orderPresenter = new OrderPresenter();
        orderPresenter.attachView(this);
        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);
        // Retry reloads with the current page and filters.
        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        // Switches between ll_content and the status view for the loading and retry states.
        statusLayout = new StatusLayout.Builder().setContentView(ll_content).setStatusView(statusView).build();
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new OrderItemAdapter(getActivity(), list, 2);
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setOnItemClickListener(new OnItemListener() {
            @Override
            public void onItemClickListener(View view, Object object) {
                //是否新版订单  0否 1是
                final OrderResult.DataBean.ListBean bean = (OrderResult.DataBean.ListBean) object;
                Intent intent = null;
                // isNewOrder picks the detail screen. Any value other than 0 or 1 leaves intent
                // null, and nothing opens.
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
                    case R.id.tv_paidan:
                        Intent intent = new Intent(getActivity(), DispatchActivity.class);
                        intent.putExtra("orderId", bean.getOrderId());
                        intent.putExtra("quarter", bean.getQuarter());
                        // The area id is sent under the key reaId. getEngineer() must return an
                        // engineer here, because its id is read without a null check.
                        intent.putExtra("reaId", bean.getAreaId());
                        intent.putExtra("engineerId", bean.getEngineer().getId());
                        startActivity(intent);
                        break;
                    case R.id.btn_meet_time:
                        Intent intentMeet = new Intent(getActivity(), MeetTimeActivity.class);
                        intentMeet.putExtra("orderId", bean.getOrderId());
                        intentMeet.putExtra("quarter", bean.getQuarter());
                        startActivity(intentMeet);
                        break;
                    case R.id.btn_log:
                        Intent intent1 = new Intent(getActivity(), OrderLogActivity.class);
                        intent1.putExtra("orderId", bean.getOrderId());
                        intent1.putExtra("quarter", bean.getQuarter());
                        startActivity(intent1);
                        break;
                    case R.id.iv_call:
                        BaseDialog baseDialog = new BaseDialog(getContext(), R.style.dialog, "确认拨打号码？", new BaseDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                // On confirm, the orderId and quarter are posted through callUser,
                                // and then the service phone is dialled. The result of callUser
                                // reaches requestSuccess or requestFail.
                                if (confirm) {
                                    dialog.dismiss();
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
                        });
                        baseDialog.show();
                        break;
                }
            }
        });
        // Created once, after the views exist, and then only changed by put calls, never rebuilt.
        jsonObject = new JSONObject();
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts at page 1 and keeps the current filters.
                page = 1;
                isFirst = false;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Asks for the next page. If that page comes back empty, success steps page back
                // down.
                page++;
                isFirst = false;
                initData();
            }
        });
        page = 1;
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving for the whole
        // life of the fragment.
        EventBus.getDefault().register(this);
        isFirst = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreshEvent(RefreshEvent event) {
        // Only code 0 reloads, starting from page 1 with the current filters. Other codes are
        // ignored.
        if (event.getCode() == 0) {
            page = 1;
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pairs with the attachView calls in initView.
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
        // orderType is a primitive, so it is always sent, unlike the boxed dates, which can be
        // null.
        int orderType = event.getOrderType();

        // With org.json, putting a null value removes the key, so a cleared filter field drops out
        // of the request. A new filter restarts at page 1.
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
        if (isFirst) {
            statusLayout.showLoading();
            isFirst = false;
        }
        try {
            // These three keys are rewritten on every call, so between loads only pageNo changes
            // unless a filter event has run.
            jsonObject.put("listType", 30);
            jsonObject.put("pageNo", page);
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body holds a string copy of jsonObject, so later puts do not change a request that
        // has already been sent.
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
        statusLayout.showContent();
        // A first-page response with code 0 replaces the list. A response with a non-zero code
        // leaves the list as it is.
        if (page == 1 && bean.getCode() == 0) {
            list.clear();
        }
        if (bean.getCode() == 0) {
            // An empty page undoes the increment from load-more. For example, an empty page 3 sets
            // page to 2, so the next load-more asks for 3 again. An empty page 1 gives 0, which is
            // clamped back to 1.
            if (bean.getData().getList().size() == 0) {
                page -= 1;
                if (page < 1) {
                    page = 1;
                }
            }
            list.addAll(bean.getData().getList());
            orderAdapter.notifyDataSetChanged();
            // The empty view follows the merged list, not the last page. The null checks guard
            // against the bound view having been released.
            if (list.size() == 0) {
                if (rel_empty != null) {
                    rel_empty.setVisibility(View.VISIBLE);
                }
            }else {
                if (rel_empty != null) {
                    rel_empty.setVisibility(View.GONE);
                }
            }


        } else {
            showToast(bean.getMsg());
        }
        // Stops whichever spinner started this request. Neither check matches for a load started
        // by initView or by an event.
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

    /**
     * Opens the login screen and finishes the host activity, so the user cannot go back to this
     * list.
     */
    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        showToast(msg);
        getActivity().finish();
    }

    @Override
    public void fail() {
        // The list keeps its contents, and page keeps the value that was requested, so the retry
        // button asks for the same page again.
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
