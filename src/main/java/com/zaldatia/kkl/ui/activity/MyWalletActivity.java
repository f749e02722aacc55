/*
 * Shows the account balance, the total payable and the total paid, all fetched through
 * MyBalancePresenter. initView attaches the presenter, wraps ll_content in a StatusLayout and
 * starts a load. The presenter then calls back onSuccess or onFail, which switch the layout to
 * content or to retry. The retry button calls initData again. The month count from the result is
 * kept in Count and passed on when the user opens FlowActivity.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.BalanceResult;
import com.zaldatia.kkl.presenter.MyBalancePresenter;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.ObjectView;
import com.zaldatia.kkl.view.StatusLayout;

/**
 * Receives the presenter's results through the ObjectView callbacks.
 */
public class MyWalletActivity extends BaseActivity implements ObjectView {

    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_sum_number)
    TextView tvSumNumber;
    @BindView(R.id.tv_pay_number)
    TextView tvPayNumber;
    @BindView(R.id.rel_zdmx)
    RelativeLayout rel_zdmx;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    private MyBalancePresenter myBalancePresenter;

    private MyStatusView statusView;
    private StatusLayout statusLayout;

    /**
     * Month count from the last successful load. It stays 0 until one arrives, so FlowActivity
     * gets 0 if opened before data returns.
     */
    private int Count = 0;


    @Override
    protected void initView() {
        ButterKnife.bind(this);
        myBalancePresenter = new MyBalancePresenter();
        myBalancePresenter.attachView(this);
        // Retry from the error view re-runs the same load, showing the loading state again.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });

        // Wraps ll_content so the loading, retry and content states can be switched on top of it.
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView).build();
        initData();


    }

    private void initData() {
        // Shows the loading state before the request, so a slow response does not leave stale
        // numbers visible.
        statusLayout.showLoading();
        myBalancePresenter.getData();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void toLogin(String message) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }


    @OnClick({R.id.iv_back, R.id.rel_zdmx})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_zdmx:
                Intent intent = new Intent(this, FlowActivity.class);
                // Gives FlowActivity the month count from the last successful load.
                intent.putExtra("count", Count);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The layout switches to content even when the result is null or its code is not 0; in
        // that case the text views keep whatever they showed before.
        statusLayout.showContent();
        BalanceResult result = (BalanceResult) data;
        if (result != null && result.getCode() == 0) {
            // Each amount is formatted to two decimals after the ￥ sign. Example: a balance of
            // 12.5 shows as "￥12.50".
            tvPrice.setText("￥" + String.format("%.2f", result.getData().getBalance()));
            tvSumNumber.setText("￥" + String.format("%.2f", result.getData().getTotalPayable()));
            tvPayNumber.setText("￥" + String.format("%.2f", result.getData().getTotalPaid()));
            Count = result.getData().getMonthCount();
            // With no months to list, the bill-detail row is hidden. It is never shown again here,
            // even if a later load brings a non-zero count.
            if (Count == 0) {
                rel_zdmx.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onFail() {
        statusLayout.showRetry();
    }
}
