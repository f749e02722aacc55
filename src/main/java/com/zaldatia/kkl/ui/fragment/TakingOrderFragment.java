/*
 * Lists orders that can be taken and lets the user accept one after a confirmation dialog.
 * initView registers pull-to-refresh and runs the first load only when the stored "isPrimary" flag
 * is true; otherwise it shows the empty view and a toast and requests nothing. Loads go through
 * initData(boolean) to takingOrderListPresenter, and a code-0 result replaces the whole list in
 * success. Accepting an order posts its orderId and quarter through
 * finishOrderPresenter.takingOrder, and a code-0 reply in requestSuccess reloads the list.
 * Load-more is switched off, so there is no paging state.
 */
package com.zaldatia.kkl.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.TakingOrderAdapter;
import com.zaldatia.kkl.base.BaseFragment;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.TakingOrderResult;
import com.zaldatia.kkl.presenter.FinishOrderPresenter;
import com.zaldatia.kkl.presenter.TakingOrderListPresenter;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.BaseDialog;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.StatusLayout;
import com.zaldatia.kkl.view.TakingOrderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TakingOrderFragment extends BaseFragment implements TakingOrderView,CommonView {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;

    @BindView(R.id.rel_empty)
    RelativeLayout rel_empty;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    Unbinder unbinder;
    /**
     * Passed by reference to takingOrderAdapter's constructor; success refills it in place before
     * notifying the adapter.
     */
    List<TakingOrderResult.DataBean> list = new ArrayList<>();
    private TakingOrderAdapter takingOrderAdapter;
    private TakingOrderListPresenter takingOrderListPresenter;
    private FinishOrderPresenter finishOrderPresenter;
    private StatusLayout statusLayout;
    private MyStatusView statusView;
    int type;

    @Override
    public int getLayout() {
        return R.layout.fragment_takingorder;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, mRootView);
        takingOrderListPresenter = new TakingOrderListPresenter();
        takingOrderListPresenter.attachView(this);
        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);
        // Defaults to false, so when the preference is missing the user is handled as a sub
        // account and no list is requested.
        boolean isPrimary = (boolean) SPUtils.get(getActivity(),"isPrimary",false);
        // Content starts invisible; the non-primary branch never calls statusLayout afterwards.
        ll_content.setVisibility(View.INVISIBLE);
        //设置状态布局样式
        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                // Retry reloads without the full loading view.
                initData(false);
            }
        });
        //添加状态布局
        statusLayout = new StatusLayout.Builder().setContentView(ll_content).
                setStatusView(statusView).build();
        //设置下拉刷新样式
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        //设置上拉加载样式
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).
                setSpinnerStyle(SpinnerStyle.Scale));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        //设置recycleView样式
        recyclerView.setLayoutManager(linearLayoutManager);
        takingOrderAdapter = new TakingOrderAdapter(getActivity(), list);
        takingOrderAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View v, Object object, int resId) {
                TakingOrderResult.DataBean bean = (TakingOrderResult.DataBean) object;
                switch (resId) {
                    case R.id.tv_taking_order:
                        //点击接单弹框提示用户接单
                        new BaseDialog(getContext(), R.style.dialog,
                                "确定接单吗？", new BaseDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                // Both buttons dismiss the dialog, and only confirm submits the
                                // order.
                                if (confirm) {
                                    dialog.dismiss();
                                    takingOrder(bean);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }).show();
                        break;
                }
            }
        });
        recyclerView.setAdapter(takingOrderAdapter);
        if (isPrimary) {
            //下拉刷新
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    initData(false);
                }
            });
            // Load-more is off; every successful load replaces the whole list.
            smartRefreshLayout.setEnableLoadmore(false);
            initData(true);
        } else {
            rel_empty.setVisibility(View.VISIBLE);
            showToast("子账号没有接单权限哦");
        }
    }

    //接单提交的方法
    private void takingOrder(TakingOrderResult.DataBean bean) {
        // Only the chosen order's orderId and quarter are sent to
        // finishOrderPresenter.takingOrder.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId",bean.getOrderId());
            jsonObject.put("quarter",bean.getQuarter());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        finishOrderPresenter.takingOrder(body);
    }

    @Override
    public void initData() {

    }

    //根据isFirst来判断是否显示加载布局
    public void initData(boolean isFirst) {
        // True only for the load started from initView; the same flag is passed on to the
        // presenter.
        if (isFirst) {
            statusLayout.showLoading();
        }
        takingOrderListPresenter.getData(isFirst);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The presenters are detached in the same step that unbinds the views.
        takingOrderListPresenter.detachView();
        finishOrderPresenter.detachView();
    }

    @Override
    public void success(TakingOrderResult result) {
        statusLayout.showContent();
        //刷新成功完成刷新
        smartRefreshLayout.finishRefresh();
        // Code 0 replaces the list completely; code 20003 opens LoginActivity and finishes the
        // host activity; any other code keeps the old list.
        if (result.getCode() == 0) {
            list.clear();
            list.addAll(result.getData());
            takingOrderAdapter.notifyDataSetChanged();
        } else if (result.getCode() == 20003) {
            startActivity(new Intent(getActivity(),LoginActivity.class));
            getActivity().finish();
        }

        // The empty view follows the list size after every response, so a nonzero code with items
        // loaded earlier still shows those items.
        if (list.size() == 0) {
            rel_empty.setVisibility(View.VISIBLE);
        } else {
            rel_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void fail() {
        // The retry view's button calls initData(false), so the reload runs without the loading
        // view.
        statusLayout.showRetry();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(getActivity(),LoginActivity.class));
        getActivity().finish();
    }

    @Override
    public void requestSuccess(CommonResult bean) {
        // After a successful take, the list reloads without the loading view; any other code shows
        // the server message and leaves the list unchanged.
        if (bean.getCode() == 0) {
            showToast("接单成功");
            initData(false);
        } else {
            showToast(bean.getMsg());
        }
    }

    @Override
    public void requestFail() {

    }


}
