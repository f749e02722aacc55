/*
 * Shows the signed-in user's profile and offers a retry when loading fails. A StatusLayout wraps
 * the content container with a MyStatusView and switches between loading, content and retry
 * states. initData posts a body with type 2 through MePresenter. A success fills the name,
 * address, phone, area names and service point name when the code is 0. A failure shows the retry
 * view, whose button calls initData again.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.UserInfoAll;
import com.zaldatia.kkl.presenter.MePresenter;
import com.zaldatia.kkl.view.MeView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.StatusLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements MeView {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_net_name)
    TextView tv_net_name;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    private MePresenter mePresenter;
    private StatusLayout statusLayout ;
    private MyStatusView statusView;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        mePresenter = new MePresenter();
        mePresenter.attachView(this);
        // The content stays hidden until the first load starts, so the empty fields are not shown.
        ll_content.setVisibility(View.INVISIBLE);
        // The retry callback re-runs initData, so a failed load can be repeated without leaving
        // the screen.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
               initData();
            }
        });
        // 通过builder 设置构造参数
        statusLayout = new StatusLayout.Builder().setContentView(ll_content).setStatusView(statusView).build();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mePresenter.detachView();
    }

    private void initData() {
        // The content view is made visible on every load, including retries, before the loading
        // state is shown.
        ll_content.setVisibility(View.VISIBLE);
        statusLayout.showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        mePresenter.getData(body);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_my_info;
    }

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void success(UserInfoAll bean) {
        // Content is shown before the code is checked, so a non-zero code leaves the fields with
        // their layout text.
        statusLayout.showContent();
        if (bean.getCode() == 0) {
            tvName.setText(bean.getData().getName());
            tvAddress.setText(bean.getData().getAddress());
            tvPhone.setText(bean.getData().getPhone());
            tvArea.setText(bean.getData().getAreaNames());
            tv_net_name.setText(bean.getData().getServicePointName());
        }
    }

    @Override
    public void fail() {
        // Any request failure switches to the retry view rather than showing a toast.
        statusLayout.showRetry();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
