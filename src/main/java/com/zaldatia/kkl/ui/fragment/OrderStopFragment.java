/*
 * Shows a paged list of orders fetched through OrderPresenter, with pull-to-refresh and load-more,
 * and sends taps on an order or its buttons to the detail, log, appointment, dispatch and call
 * screens. One shared JSON object carries each list request: filter fields written by
 * onScreenEvnet stay in it, and initData overwrites the list type and paging fields before each
 * post. The page counter is reset to 1 by refresh, by a RefreshEvent with code 0 and by a
 * ScreenEvent, and is raised by load-more. success then either replaces or extends the list. The
 * fragment registers with EventBus in onCreate, and in onDestroy it unregisters and detaches both
 * presenters.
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

public class OrderStopFragment extends BaseFragment implements OrderView,CommonView{

    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private MyStatusView statusView;
    private StatusLayout statusLayout;
    /**
     * Backing list shared with the adapter. success changes it in place and then notifies the
     * adapter, so it must stay the same instance the adapter was built with.
     */
    private List<OrderResult.DataBean.ListBean> list = new ArrayList<>();
    private OrderItemAdapter orderAdapter;
    /**
     * Set true in onCreate, so the full-screen loading state appears only for the first fetch.
     * Refresh and load-more clear it before fetching, and initData clears it once it has shown
     * loading.
     */
    boolean isFirst;
    /**
     * One-based page number sent as pageNo. It is reset to 1 for fresh loads and stepped back by
     * success when a later page comes back empty.
     */
    private int page =1;
    private OrderPresenter orderPresenter;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;
    Unbinder unbinder;
    /**
     * Reused for every list request, so filters put here by onScreenEvnet stay in effect for later
     * pages and refreshes until the next screen event overwrites them.
     */
    private JSONObject jsonObject;
    /**
     * Used only to report a phone call to the server before the dialer opens.
     */
    private FinishOrderPresenter finishOrderPresenter;

    @Override
    public int getLayout() {
        return R.layout.fragment_order_handleno;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Binding must happen before any bound view below is used. The returned unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this,mRootView);
        orderPresenter = new OrderPresenter();
        orderPresenter.attachView(this);

        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);

        // Retry reruns initData with whatever page and filters are current.
        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        // Wraps ll_content so that showLoading, showContent and showRetry swap between the list
        // and the status view.
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new OrderItemAdapter(getActivity(),list, 1);
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setOnItemClickListener(new OnItemListener() {
            @Override
            public void onItemClickListener(View view, Object object) {
                OrderResult.DataBean.ListBean bean = (OrderResult.DataBean.ListBean) object;
                Intent intent = null;
                // isNewOrder 0 opens the older detail screen and 1 opens the newer one. Any other
                // value builds no intent, so the tap does nothing.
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
                 OrderResult.DataBean.ListBean bean = (OrderResult.DataBean.ListBean) object;
                // Any child id not listed below is ignored.
                switch (resId){
                    case R.id.btn_log://操作日志
                        Intent intent = new Intent(getActivity(),OrderLogActivity.class);
                        intent.putExtra("orderId", bean.getOrderId());
                        intent.putExtra("quarter", bean.getQuarter());
                        startActivity(intent);
                        break;
                    case R.id.btn_meet_time://约见用户
                        Intent intentMeet = new Intent(getActivity(), MeetTimeActivity.class);
                        intentMeet.putExtra("orderId", bean.getOrderId());
                        intentMeet.putExtra("quarter", bean.getQuarter());
                        startActivity(intentMeet);
                        break;
                    case R.id.tv_paidan://派单
                        Intent intent1 = new Intent(getActivity(),DispatchActivity.class);
                        intent1.putExtra("orderId", bean.getOrderId());
                        intent1.putExtra("quarter", bean.getQuarter());
                        intent1.putExtra("reaId",bean.getAreaId());
                        // The order must carry an engineer here, since its id is read without a
                        // check.
                        intent1.putExtra("engineerId",bean.getEngineer().getId());
                        startActivity(intent1);
                        break;
                    case R.id.iv_call://拨号

                        // Nothing is sent or dialed until the user confirms. Cancelling only
                        // dismisses the dialog.
                        new BaseDialog(getContext(), R.style.dialog, "确认拨打号码？", new BaseDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if (confirm) {
                                    dialog.dismiss();
                                    // This local object shadows the field, so the call report
                                    // leaves the list filters untouched.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("orderId",bean.getOrderId());
                                        jsonObject.put("quarter",bean.getQuarter());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                                    // The server report is posted first and then the dialer opens
                                    // with the service phone. The report's outcome reaches
                                    // requestSuccess or requestFail, both of which do nothing.
                                    finishOrderPresenter.callUser(requestBody);
                                    NetworkUtils.call(bean.getServicePhone(), getActivity());
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }).show();
                        break;
                }
            }
        });
        jsonObject =new JSONObject();

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarting at page 1 makes success clear the list before adding, so the
                // refreshed results replace the old ones.
                page = 1;
                isFirst = false;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Asks for the next page. success appends it, or steps page back if it is empty.
                page++;
                isFirst = false;
                initData();
            }
        });
        // Initial load. isFirst is still true from onCreate, so the loading view shows.
        page = 1;
        initData();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps events arriving for the fragment's
        // whole life, including while its view is destroyed.
        EventBus.getDefault().register(this);
        isFirst=true;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreshEvent(RefreshEvent event){
        // Only code 0 reloads, from page 1 with the current filters. Other codes are ignored.
        if(event.getCode() == 0) {
            page = 1;
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//反注册EventBus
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
        // All nine filter keys are rewritten, so each screen event replaces the previous filters.
        // With org.json, putting a null value removes that key, so an empty filter drops out of
        // the request.
        try {
            jsonObject.put("orderNo",order_number);
            jsonObject.put("userName",name);
            jsonObject.put("phone",phone);
            jsonObject.put("address",address);
            jsonObject.put("orderServiceType",orderType);
            jsonObject.put("beginAcceptDate",acceptStartTime);
            jsonObject.put("endAcceptDate",acceptEndTime);
            jsonObject.put("beginAppointDate",meetStartTime);
            jsonObject.put("endAppointDate",meetEndTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Back to page 1 so the filtered results replace the list instead of being appended.
        page = 1;
        initData();
    }

    @Override
    public void initData() {
        // Only the first fetch uses the loading view. Later fetches rely on the refresh header and
        // footer spinners.
        if(isFirst){
            statusLayout.showLoading();
            isFirst = false;
        }
        try {
            // Paging keys are written last, over any previous values, with a fixed page size of 10
            // and a list type of 50 on every request.
            jsonObject.put("listType",50);
            jsonObject.put("pageNo",page);
            jsonObject.put("pageSize",10);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // The body is serialized now, so later changes to jsonObject do not alter a request
        // already sent.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());
        orderPresenter.getData(requestBody);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife clears the bound fields here. A response that arrives afterwards finds them
        // null, which is why success and fail check smartRefreshLayout and rel_empty first.
        unbinder.unbind();
    }

    @Override
    public void success(OrderResult bean) {
        // Content is shown even when the server returns an error code, replacing any loading or
        // retry view.
        statusLayout.showContent();

        // For example, a refresh at page 1 with code 0 clears the list, while load-more at page 2
        // keeps the earlier rows and appends.
        if(page == 1 && bean.getCode() == 0) {
            list.clear();
        }
        if (bean.getCode() == 0) {
            // For example, if page 3 comes back empty, page drops to 2, so the next load-more asks
            // for page 3 again. If page 1 is empty, page drops to 0 and is clamped back to 1.
            if (bean.getData().getList().size() == 0) {
                page--;
                if (page < 1) {
                    page = 1;
                }
            }
            list.addAll(bean.getData().getList());
            orderAdapter.notifyDataSetChanged();
            // The empty placeholder depends on the combined list, not on this response alone.
            if(list.size() == 0){
                if(rel_empty != null) {
                    rel_empty.setVisibility(View.VISIBLE);
                }
            }else{
                if(rel_empty != null){
                    rel_empty.setVisibility(View.GONE);
                }
            }
        } else {
            showToast(bean.getMsg());
        }
        // Both spinners are ended whichever one started the request, including on an error code.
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
        // Opens login and finishes the host activity, so back navigation does not return to this
        // list.
        Intent intent =new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        showToast(msg);
        getActivity().finish();
    }

    @Override
    public void fail() {
        // The retry view covers the list. Tapping retry reruns initData with the same page and
        // filters.
        statusLayout.showRetry();
        if(smartRefreshLayout!=null)
        {
            if(smartRefreshLayout.isRefreshing()){
                smartRefreshLayout.finishRefresh();
            }
            if(smartRefreshLayout.isLoading()){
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
