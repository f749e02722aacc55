/*
 * Shows the log entries of one order. The order is named by the orderId and quarter extras of the
 * starting intent, and both are sent as a JSON body through OrderLogPresenter. The presenter calls
 * back success or fail, which switch the StatusLayout between the content and retry states.
 * success sets the order number and appends the returned logs to the list that LogAdapter shows.
 * The presenter is detached in onDestroy.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.LogAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.OrderLogResult;
import com.zaldatia.kkl.presenter.OrderLogPresenter;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.OrderLogView;
import com.zaldatia.kkl.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLogActivity extends BaseActivity implements OrderLogView {

    @BindView(R.id.tv_order_number)
    TextView tvOrder;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Shared with LogAdapter by reference, so entries are added in place and followed by
     * notifyDataSetChanged.
     */
    private List<OrderLogResult.DataBean.LogsBean> list = new ArrayList<>();
    private LogAdapter adapter;
    private OrderLogPresenter presenter;
    private StatusLayout statusLayout;
    private MyStatusView statusView;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    /**
     * Both keys come from the starting intent and are null if the caller did not supply them;
     * JSONObject.put with a null value removes the key, so the request then simply lacks it.
     */
    private String orderId;
    private String quarter;


    @Override
    protected void initView() {
        ButterKnife.bind(this);
        presenter = new OrderLogPresenter();
        presenter.attachView(this);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same list instance that success later fills.
        adapter = new LogAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // The retry button re-sends the same orderId and quarter request.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });

        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView).build();
        initData();
    }

    @Override
    public void toLogin(String message) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void initData() {
        statusLayout.showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            // Both values are sent as strings exactly as received from the intent.
            jsonObject.put("orderId", orderId);
            jsonObject.put("quarter", quarter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        presenter.getData(requestBody);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter after the activity is destroyed, so the presenter no longer holds
        // this view.
        presenter.detachView();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_order_log;
    }

    @Override
    public void success(OrderLogResult result) {
        // Content is shown even for a non-zero code; then the order number and the list stay
        // empty.
        statusLayout.showContent();
        if (result.getCode() == 0) {
            tvOrder.setText(result.getData().getOrderNo());
            // Logs are appended, not replaced, so the adapter shows them in the order the server
            // returned them.
            list.addAll(result.getData().getLogs());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fail() {
        statusLayout.showRetry();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
