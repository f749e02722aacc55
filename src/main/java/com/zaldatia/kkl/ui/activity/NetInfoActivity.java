/*
 * Shows the current service point's details: name, contact, address, service area, shop type and
 * the list of products served. initData posts a JSON body {"type": 2} through
 * ServicePointInfoPresenter. The presenter answers with success or fail, which switch the
 * StatusLayout to content or to retry. success also keeps the primary name and the bank details in
 * fields, and a tap on rel_lead passes them to LeadInfoActivity.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.NetInfoResult;
import com.zaldatia.kkl.presenter.ServicePointInfoPresenter;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.NetInfoView;
import com.zaldatia.kkl.view.StatusLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NetInfoActivity extends BaseActivity implements NetInfoView {

    @BindView(R.id.tv_net_name)
    TextView tvNetName;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_service_area)
    TextView tvServiceArea;
    @BindView(R.id.tv_net_address)
    TextView tvNetAddress;
    @BindView(R.id.tv_shop_type)
    TextView tvShopType;
    @BindView(R.id.tv_fw)
    TextView tvFw;
    private ServicePointInfoPresenter servicePointInfoPresenter;

    private MyStatusView statusView;
    private StatusLayout statusLayout;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    /**
     * These four fields are filled only by a successful load with code 0; until then they are null
     * and are still put into the LeadInfoActivity intent as null.
     */
    String name;
    String bank;
    String bank_sub;
    String account_number;


    @Override
    protected void initView() {
        ButterKnife.bind(this);
        servicePointInfoPresenter = new ServicePointInfoPresenter();
        servicePointInfoPresenter.attachView(this);
        // Retry from the error view repeats the whole request, including the loading state.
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

    private void initData() {
        statusLayout.showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            // The type 2 value is the only field in the request body. put with a plain int key and
            // value does not fail in practice, so the catch is only there because the checked
            // exception must be handled.
            jsonObject.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent as JSON text; okhttp's RequestBody.create encodes the string, by
        // default as UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        servicePointInfoPresenter.getData(requestBody);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_net_info;
    }

    @Override
    public void toLogin(String message) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void success(NetInfoResult result) {
        // Content is shown even when the code is not 0, in which case the views keep their layout
        // defaults.
        statusLayout.showContent();
        if (result.getCode() == 0) {
            tvNetName.setText(result.getData().getName());
            tvName.setText(result.getData().getPrimaryName());
            String s1 = "";
            for (int i = 0; i < result.getData().getAreaList().size(); i++) {
                s1 += result.getData().getAreaList().get(i).getName();
                if (i != result.getData().getAreaList().size() - 1) {
                    s1 += "、";
                }
            }
            tvNetAddress.setText(result.getData().getAddress());
            // The service area text comes from the ready-joined getAreaNames value.
            tvServiceArea.setText(result.getData().getAreaNames());
            tvShopType.setText(result.getData().getType().getLabel());
            String fw = "";
            // Joins the product names with "、" only between entries. Example: products A, B, C
            // give "A、B、C", one product gives just its name, and an empty list gives "".
            for (int i = 0; i < result.getData().getProductList().size(); i++) {
                fw += result.getData().getProductList().get(i).getName();
                if (i != result.getData().getProductList().size() - 1) {
                    fw += "、";
                }
            }
            tvFw.setText(fw);
            name = result.getData().getPrimaryName();
            // Bank is taken as the label of the bank value, while the branch and the account
            // number are plain strings from the finance block.
            bank = result.getData().getFinance().getBank().getLabel();
            bank_sub = result.getData().getFinance().getBranch();
            account_number = result.getData().getFinance().getBankNo();
        }
    }

    @Override
    public void fail() {
        statusLayout.showRetry();
    }


    @OnClick({R.id.iv_back, R.id.rel_lead})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_lead:
                // Passes the contact and bank details saved by the last successful load to the
                // lead info screen.
                Intent intent = new Intent(this, LeadInfoActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("bank", bank);
                intent.putExtra("bank_sub", bank_sub);
                intent.putExtra("account_number", account_number);
                startActivity(intent);
                break;
        }
    }
}
