package com.zaldatia.kkl.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.DispatchAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.EngineerResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.presenter.DispatchPresenter;
import com.zaldatia.kkl.presenter.GetEngineerlistPresenter;
import com.zaldatia.kkl.view.BaseDialog;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.EngineerView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the engineers for an area and assigns this order to the one the user confirms. initView
 * reads orderId, quarter, the area id and the current engineer id from the intent, wires the
 * adapter and starts the engineer load through GetEngineerlistPresenter. Tapping an engineer opens
 * a confirm dialog, and a confirm sends the assignment through DispatchPresenter. A successful
 * assignment posts a RefreshEvent and closes the screen, while a failed one shows the server
 * message and leaves the list open for another try.
 */
public class DispatchActivity extends BaseActivity implements EngineerView, CommonView {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    private GetEngineerlistPresenter getEngineerlistPresenter;
    private DispatchPresenter dispatchPresenter;
    /**
     * Shared with the adapter by reference, so success() adds to this list and notifies the
     * adapter instead of building a new one.
     */
    List<EngineerResult.DataBean> list = new ArrayList<>();
    private DispatchAdapter adapter;
    /**
     * Sent to the server as "areaId".
     */
    private String reaId;
    /**
     * Sent to the server as "currentEngineerId".
     */
    private String engineerId;
    private String orderId;
    private String quarter;
    private MyStatusView statusView;
    private StatusLayout statusLayout;

    @Override
    protected void initView() {
        ButterKnife.bind(this);

        getEngineerlistPresenter = new GetEngineerlistPresenter();
        getEngineerlistPresenter.attachView(this);

        dispatchPresenter = new DispatchPresenter();
        dispatchPresenter.attachView(this);

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");

        reaId = intent.getStringExtra("reaId");
        engineerId = intent.getStringExtra("engineerId");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DispatchAdapter(this, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemListener() {
            @Override
            public void onItemClickListener(View view, final Object object) {
                final EngineerResult.DataBean bean = (EngineerResult.DataBean) object;
                // The dialog names the chosen engineer, and the assignment is sent only on
                // confirm.
                new BaseDialog(getContext(), R.style.dialog, "确认派单给 " + bean.getName() + "？", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            dispatch(bean);
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
            }
        });
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();
        statusLayout.showLoading();
        initData();
    }

    /**
     * Builds the assignment body from the order's orderId and quarter, the chosen engineer's id
     * and an empty remarks string; the reply arrives in requestSuccess.
     */
    private void dispatch(EngineerResult.DataBean bean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("quarter", quarter);
            jsonObject.put("engineerId", bean.getId());
            jsonObject.put("remarks", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        dispatchPresenter.getData(body);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both presenters are detached so that no late reply reaches a destroyed activity.
        getEngineerlistPresenter.detachView();
        dispatchPresenter.detachView();
    }

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

    /**
     * Asks for the engineer list of the area, passing the current engineer id too; the result
     * comes back through success() or fail().
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("areaId", reaId);
            jsonObject.put("currentEngineerId", engineerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        getEngineerlistPresenter.getPlan(body);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_dispatch;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void success(EngineerResult bean) {
        // Content is shown even on a non-zero code, and then the list stays unchanged.
        statusLayout.showContent();
        if (bean.getCode() == 0) {
            // The new engineers are appended to what the list already holds.
            list.addAll(bean.getData());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fail() {
        // The retry view reruns initData with the same area and engineer ids.
        statusLayout.showRetry();
    }

    @Override
    public void requestSuccess(CommonResult bean) {
        // Only code 0 closes the screen. Any other code shows the server's message and keeps the
        // list open.
        if (bean.getCode() == 0) {
            showToast("派单成功");
            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setCode(0);
            // The RefreshEvent with code 0 lets other screens on the bus reload before this one
            // finishes.
            EventBus.getDefault().post(refreshEvent);
            finish();
        } else {
            showToast(bean.getMsg());
        }
    }

    @Override
    public void requestFail() {

    }
}
