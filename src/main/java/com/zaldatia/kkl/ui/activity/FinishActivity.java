/*
 * Loads the completion options for the intent's type, shows them in a two-column grid, and submits
 * the chosen value as completeType for orderId and quarter. initView attaches the option and
 * finish-order presenters and calls initData(). success() builds the adapter, preselects the first
 * option, and wires item taps to pendingType and to the remark box's visibility. sure() requires
 * remark text only while rel_desc is visible, then sends through finishOrderPresenter.
 * requestSuccess() posts a RefreshEvent and closes the screen on code 0 or 40002.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.FinishAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.listener.OnItem1Listener;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.ExceptionResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.presenter.FinishOrderPresenter;
import com.zaldatia.kkl.presenter.OptionPresenter;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.ExceptionView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishActivity extends BaseActivity implements ExceptionView, CommonView {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.rel_desc)
    RelativeLayout rel_desc;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.tv_length)
    TextView tv_length;
    private int type;
    private OptionPresenter optionPresenter;
    List<ExceptionResult.DataBean> list;
    private FinishOrderPresenter finishOrderPresenter;
    private FinishAdapter mAdapter;
    /**
     * Positions passed to FinishAdapter. success() adds 0 on each load with code 0.
     */
    List<Integer> headPosition = new ArrayList<>();
    private StatusLayout statusLayout;
    private MyStatusView statusView;
    private String orderId;
    private String quarter;
    /**
     * Null until success() receives a non-empty list. sure() sends it unchecked, and org.json's
     * put drops the key when the value is null.
     */
    private String pendingType;

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        optionPresenter = new OptionPresenter();
        optionPresenter.attachView(this);
        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);

        // Starts empty, and success() appends to it instead of replacing it.
        list = new ArrayList<>();
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        // Retry reruns initData(), which shows loading and requests the options again.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        statusLayout = new StatusLayout.Builder().setContentView(llRoot).setStatusView(statusView).build();
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                tv_length.setText(length + "/200");
                // Only reports the count; the toast fires when the length is exactly 200.
                if (length == 200) {
                    showToast("输入字数已达上限");
                }
            }
        });
        initData();
    }

    /**
     * Asks optionPresenter for the options with the body {"type": type}. The answer arrives in
     * success() or fail().
     */
    private void initData() {
        statusLayout.showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        optionPresenter.getData(body);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_finish;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        optionPresenter.detachView();
        finishOrderPresenter.detachView();
    }

    @Override
    public void requestSuccess(CommonResult bean) {
        // Codes 0 and 40002 both post a RefreshEvent with code 0 and close the screen, and 40002
        // first shows the server message.
        if (bean.getCode() == 0) {
            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setCode(0);
            EventBus.getDefault().post(refreshEvent);
            finish();
        } else {
            showToast(bean.getMsg());
            if (bean.getCode() == 40002) {
                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setCode(0);
                EventBus.getDefault().post(refreshEvent);
                finish();
            }
        }

    }

    @Override
    public void requestFail() {
        // Only a toast; the screen stays open, so the user can press submit again.
        showToast("失败,请重试");
    }

    @Override
    public void success(ExceptionResult bean) {
        statusLayout.showContent();
        if (bean.getCode() == 0) {
            // Each load with code 0 appends to headPosition and list, so a second such load would
            // duplicate entries.
            headPosition.add(0);
            list.addAll(bean.getData());
            mAdapter = new FinishAdapter(FinishActivity.this, list, headPosition);
            mAdapter.setName("完工类型");
            // pendingType defaults to the first entry, if any, so a submit right after loading
            // sends a completion type without a tap.
            mAdapter.setDefault(1);
            if (!list.isEmpty()) {
                pendingType = list.get(0).getValue();
            }
            GridLayoutManager manager = new GridLayoutManager(FinishActivity.this, 2);
            mAdapter.onAttachedToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new OnItem1Listener() {
                @Override
                public void onItemClickListener(View view, Object object, int positon) {
                    ExceptionResult.DataBean bean = (ExceptionResult.DataBean) object;
                    mAdapter.init();
                    mAdapter.setDefault(positon);
                    pendingType = bean.getValue();
                    // Position 1 hides rel_desc, so sure() sends empty remarks. Any other position
                    // shows it and makes remark text required.
                    if (positon == 1) {
                        rel_desc.setVisibility(View.GONE);
                    } else {
                        rel_desc.setVisibility(View.VISIBLE);
                    }

                }
            });
        }

    }

    @Override
    public void fail() {
        statusLayout.showRetry();
    }

    @OnClick({R.id.iv_back, R.id.btn_sure})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_sure:
                sure();
                break;
        }
    }

    /**
     * Unlike ExceptionActivity, there is no check that a type was chosen before sending.
     */
    private void sure() {
        String content = "";
        // Remark text is read and required only while rel_desc is visible.
        if (rel_desc.getVisibility() == View.VISIBLE) {
            content = etContent.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showToast("请先填写备注信息");
                return;
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("quarter", quarter);
            jsonObject.put("remarks", content);
            jsonObject.put("completeType", pendingType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        finishOrderPresenter.getData(body);
    }
}
