/*
 * Loads the return details on start and again on each retry, and submits the shipping details.
 * initView reads the id and quarter extras, attaches both presenters and wraps ll_content in a
 * StatusLayout whose retry button reruns initData. initData posts {id, quarter} as JSON. A
 * ReturnDetailResult arriving in onSuccess fills in the address, one row per part and any saved
 * express details, and it locks the form when returnFlag is 2. sure validates the two fields and
 * sends them; a CommonResult with code 0 in requestSuccess posts a RefreshEvent and closes the
 * screen.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.model.ReturnDetailResult;
import com.zaldatia.kkl.presenter.FinishOrderPresenter;
import com.zaldatia.kkl.presenter.GetReturnPresenter;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.ObjectView;
import com.zaldatia.kkl.view.StatusLayout;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Return the parts of one part application (extras "id" and "quarter"): shows where to send them
 * and the parts, and sends the express company and number.
 */
public class ReturnPartsActivity extends BaseActivity implements ObjectView, CommonView {

    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.tv_order_number)
    TextView tvOrderNumber;
    @BindView(R.id.tv_receiver_name)
    TextView tvReceiverName;
    @BindView(R.id.tv_receiver_phone)
    TextView tvReceiverPhone;
    @BindView(R.id.tv_receiver_address)
    TextView tvReceiverAddress;
    @BindView(R.id.ll_item)
    LinearLayout llItem;
    @BindView(R.id.et_express_company)
    EditText etExpressCompany;
    @BindView(R.id.et_express_no)
    EditText etExpressNo;
    @BindView(R.id.btn_sure)
    Button btnSure;

    /**
     * Read from the extras and sent with both the detail request and the submit.
     */
    private String id;
    private String quarter;
    private GetReturnPresenter getReturnPresenter;
    private FinishOrderPresenter finishOrderPresenter;
    private MyStatusView statusView;
    private StatusLayout statusLayout;

    @Override
    protected void initView() {
        // Binds the @BindView fields before the StatusLayout below uses ll_content.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        quarter = intent.getStringExtra("quarter");
        getReturnPresenter = new GetReturnPresenter();
        getReturnPresenter.attachView(this);
        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);

        // The empty or error view; its retry callback reloads through initData.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        // Switches between ll_content and statusView: loading while a request runs, content on
        // success, retry on failure.
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();
        initData();
    }

    private void initData() {
        // Shows the loading state before every request, including retries.
        statusLayout.showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a missing extra is left out of the
            // body.
            jsonObject.put("id", id);
            jsonObject.put("quarter", quarter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        getReturnPresenter.getData(body);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_return_parts;
    }

    @Override
    public void onSuccess(Object o) {
        ReturnDetailResult bean = (ReturnDetailResult) o;
        // Only code 0 counts as loaded. Any other code shows the retry view together with the
        // server's message.
        if (bean.getCode() == 0) {
            statusLayout.showContent();
            ReturnDetailResult.DataBean data = bean.getData();
            tvOrderNumber.setText(data.getOrderNo());
            tvReceiverName.setText(data.getReceiverName());
            tvReceiverPhone.setText(data.getReceiverPhone());
            tvReceiverAddress.setText(data.getReceiverAddress());
            // Clears the rows from an earlier load, so a retry does not list the parts twice.
            llItem.removeAllViews();
            List<ReturnDetailResult.DataBean.ItemsBean> items = data.getItems();
            for (int i = 0; i < items.size(); i++) {
                // Inflated with llItem as the parent for its layout params but not attached
                // (false), because addView below adds it.
                View view = LayoutInflater.from(this).inflate(R.layout.item_return_parts, llItem, false);
                TextView tv_name = view.findViewById(R.id.tv_name);
                TextView tv_number = view.findViewById(R.id.tv_number);
                tv_name.setText(items.get(i).getProductName());
                // The quantity is shown as, for example, x3 for 3 pieces.
                tv_number.setText("x" + items.get(i).getQty());
                llItem.addView(view);
            }
            // Saved values are filled in only when present, so an empty server value does not
            // clear what the user typed before a reload.
            if (!TextUtils.isEmpty(data.getExpressCompany())) {
                etExpressCompany.setText(data.getExpressCompany());
            }
            if (!TextUtils.isEmpty(data.getExpressNo())) {
                etExpressNo.setText(data.getExpressNo());
            }
            // Already sent back: the express details are shown, and cannot be sent again.
            if (data.getReturnFlag() == 2) {
                etExpressCompany.setEnabled(false);
                etExpressNo.setEnabled(false);
                btnSure.setEnabled(false);
                btnSure.setText("已寄回");
            }
        } else {
            statusLayout.showRetry();
            showToast(bean.getMsg());
        }
    }

    @Override
    public void onFail() {
        // On a failed load the retry view is shown, with no toast.
        statusLayout.showRetry();
    }

    @OnClick({R.id.iv_back, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_sure:
                sure();
                break;
        }
    }

    /**
     * Sends multipart part "json" = {id, quarter, expressCompany, expressNo}.
     */
    private void sure() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is refused.
        String expressCompany = etExpressCompany.getText().toString().trim();
        String expressNo = etExpressNo.getText().toString().trim();
        if (TextUtils.isEmpty(expressCompany) || TextUtils.isEmpty(expressNo)) {
            showToast("请填写快递信息");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("quarter", quarter);
            jsonObject.put("expressCompany", expressCompany);
            jsonObject.put("expressNo", expressNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A FORM multipart with one text part named json; only its parts list is handed to the
        // presenter.
        MultipartBody build = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("json", jsonObject.toString())
                .build();
        List<MultipartBody.Part> parts = build.parts();
        finishOrderPresenter.savaReturn(parts);
    }

    @Override
    public void requestSuccess(CommonResult result) {
        // On code 0, a RefreshEvent with code 0 goes out on the default EventBus so subscribers
        // can reload, and then the screen closes. On any other code the server's message is shown
        // and the form stays.
        if (result.getCode() == 0) {
            showToast("提交成功");
            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setCode(0);
            EventBus.getDefault().post(refreshEvent);
            finish();
        } else {
            showToast(result.getMsg());
        }
    }

    @Override
    public void requestFail() {
        // A failed submit keeps the form and its input for another try.
        showErr();
    }

    @Override
    public void toLogin(String msg) {
        // Opens the login screen and closes this one.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReturnPresenter.detachView();
        finishOrderPresenter.detachView();
    }
}
