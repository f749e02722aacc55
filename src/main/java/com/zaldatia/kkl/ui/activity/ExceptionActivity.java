/*
 * Lets the user submit one of three order actions, chosen by the integer "type" intent extra. Type
 * 0 sends completeType through the finish-order presenter, type 1 sends a stall reason with an
 * appointment timestamp, and type 2 sends a reason with a required description. initView attaches
 * four presenters, reads orderId and quarter, adapts the layout to the type, and calls option() to
 * load the selectable reasons, which success() stores and preselects into pendingType. pop() lets
 * the user pick another reason, and sure() builds the JSON body and sends it through one
 * presenter. requestSuccess() posts a RefreshEvent and closes the screen once the server accepts
 * the submission.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.ExceptionResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.presenter.FinishOrderPresenter;
import com.zaldatia.kkl.presenter.OptionPresenter;
import com.zaldatia.kkl.presenter.SetExceptionPresenter;
import com.zaldatia.kkl.presenter.SetStopPresenter;
import com.zaldatia.kkl.utils.DateHelper;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.ExceptionPopunWindow;
import com.zaldatia.kkl.view.ExceptionView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.StatusLayout;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionActivity extends BaseActivity implements ExceptionView, CommonView {
    @BindView(R.id.tv_item_title)
    TextView tv_item_title;
    @BindView(R.id.tv_length)
    TextView tv_length;
    @BindView(R.id.rel_desc)
    RelativeLayout rel_desc;
    @BindView(R.id.rel_meet_time)
    RelativeLayout rel_meet_time;
    @BindView(R.id.tv_meet_time)
    TextView tv_meet_time;
    @BindView(R.id.ll_root)
    LinearLayout ll_root;
    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rel_option)
    RelativeLayout relOption;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.et_content)
    EditText etContent;
    private OptionPresenter optionPresenter;
    /**
     * Reasons from the last load with code 0; null until success() assigns it, and pop() hands it
     * to the popup as is.
     */
    List<ExceptionResult.DataBean> list;
    private StatusLayout statusLayout;
    private MyStatusView statusView;
    /**
     * Screen mode taken from the intent. It selects the layout, the JSON key for the reason and
     * the presenter that sure() uses.
     */
    private int type;
    private String orderId;
    private String quarter;
    private SetExceptionPresenter setExceptionPresenter;
    private SetStopPresenter setStopPresenter;
    private FinishOrderPresenter finishOrderPresenter;
    /**
     * Replaced on every showTime() call, so the confirm listener always reads the newest picker.
     */
    private DateHelper popHelper;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        optionPresenter = new OptionPresenter();
        optionPresenter.attachView(this);
        setExceptionPresenter = new SetExceptionPresenter();
        setExceptionPresenter.attachView(this);
        setStopPresenter = new SetStopPresenter();
        setStopPresenter.attachView(this);
        finishOrderPresenter = new FinishOrderPresenter();
        finishOrderPresenter.attachView(this);

        Intent intent = getIntent();
        // A missing extra gives 0, the completion layout.
        type = intent.getIntExtra("type", 0);
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        if (type == 0) {
            tv_item_title.setText("完工类型");
            tv_title.setText("完成工单");
            rel_desc.setVisibility(View.GONE);
        } else if (type == 1) {
            tv_item_title.setText("停滞原因");
            tv_title.setText("停滞原因");
            rel_desc.setVisibility(View.GONE);
            rel_meet_time.setVisibility(View.VISIBLE);
            // Default appointment: today at 08:00, or tomorrow at 08:00 if that has passed
            Long curruntTime = System.currentTimeMillis();
            String curruntYear = DateUtils.timesTampToStringOfLongYear(curruntTime);
            Long curruntYearTime = DateUtils.dateToTimesTamp(curruntYear + " 08:00");
            // Example: if the screen opens at 07:15, today's 08:00 is still ahead and is shown. At
            // 09:30 it has passed, so 86,400,000 ms (24 h) are added.
            if (curruntTime < curruntYearTime) {
                tv_meet_time.setText(DateUtils.timesTampToStringOfLong(curruntYearTime));
            } else {
                tv_meet_time.setText(DateUtils.timesTampToStringOfLong(curruntYearTime + 24 * 60 * 60 * 1000));
            }
        } else if (type == 2) {
            tv_title.setText("异常反馈");
            tv_item_title.setText("异常原因");
            rel_desc.setVisibility(View.VISIBLE);
        }
        // Retry reruns option(), which shows loading again and reloads the reason list.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                option();
            }
        });
        // Loading and retry states are shown in place of ll_content.
        statusLayout = new StatusLayout.Builder().setContentView(ll_content).setStatusView(statusView).build();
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
                // The watcher only reports the count against 200 and does not cut the text. The
                // toast fires only when the length is exactly 200.
                tv_length.setText(length + "/200");
                if (length == 200) {
                    showToast("输入字数已达上限");
                }
            }
        });
        // Must run after statusLayout is built, because option() calls showLoading() on it.
        option();
    }

    /**
     * Value of the chosen reason. It stays empty until success() or pop() sets it, and sure()
     * refuses to submit while it is empty.
     */
    String pendingType = "";

    @Override
    protected int setLayout() {
        return R.layout.activity_exception;
    }


    @OnClick({R.id.iv_back, R.id.rel_option, R.id.rel_meet_time, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_option:
                pop();
                break;
            case R.id.rel_meet_time:
                showTime(tv_meet_time);
                break;
            case R.id.btn_sure:
                sure();
                break;
        }
    }

    /**
     * Opens a date picker. On confirm it writes the chosen date with " 08:00" appended into tv,
     * which sure() later parses for type 1.
     */
    private void showTime(final TextView tv) {
        popHelper = new DateHelper(getApplicationContext());
        popHelper.showAddressPop(tv, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_pop_address_cencel:
                        popHelper.colsePopupwindow();
                        break;
                    case R.id.btn_pop_address_enter:
                        String date = popHelper.getDate();
                        // Keeps the picker text before its first "(" and fixes the time at 08:00
                        // whatever day is picked.
                        int leng = date.indexOf("(");
                        String result = date.substring(0, leng);
                        tv.setText(result + " 08:00");
                        popHelper.colsePopupwindow();
                        break;
                }
            }
        });
    }

    /**
     * Checks in order: the description (read only while rel_desc is visible, which initView sets
     * only for type 2), then pendingType, then, for type 1, the appointment text. The first
     * failing check shows a toast, and nothing is sent.
     */
    private void sure() {
        String content = "";
        if (rel_desc.getVisibility() == View.VISIBLE) {
            content = etContent.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showToast("请先填写问题描述");
                return;
            }
        }
        if (TextUtils.isEmpty(pendingType)) {
            showToast("请先选择类型");
        } else {
            // remarks stays "" whenever rel_desc is hidden, whatever etContent holds.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", orderId);
                jsonObject.put("quarter", quarter);
                jsonObject.put("remarks", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (type == 1) {
                String meet_time = tv_meet_time.getText().toString();
                if (TextUtils.isEmpty(meet_time)) {
                    showToast("请重新预约时间");
                } else {
                    // The shown appointment text, such as a date plus " 08:00", is parsed back to
                    // a millisecond timestamp.
                    Long time = DateUtils.dateToTimesTamp(meet_time);
                    try {
                        jsonObject.put("pendingType", pendingType);
                        jsonObject.put("appointmentDate", time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    setStopPresenter.getData(body);
                }
            } else if (type == 2) {
                try {
                    jsonObject.put("pendingType", pendingType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                setExceptionPresenter.getData(body);
            } else if (type == 0) {
                try {
                    // Type 0 sends the same selected value under completeType instead of
                    // pendingType.
                    jsonObject.put("completeType", pendingType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                finishOrderPresenter.getData(body);
            }

        }

    }

    /**
     * Replaces this screen with the login screen. msg is not used.
     */
    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * A selection updates the shown label and pendingType and toggles etContent. It is hidden for
     * type 0 with the value "compeled_all" and for every type 1 choice, and shown otherwise.
     */
    private void pop() {
        ExceptionPopunWindow pop2 = new ExceptionPopunWindow(this, list);
        pop2.setOnSelectListener(new ExceptionPopunWindow.OnItemSelectListener() {
            @Override
            public void onItemClick(ExceptionResult.DataBean bean) {
                tvText.setText(bean.getLabel());
                pendingType = bean.getValue();
                if (type == 0 && pendingType.equals("compeled_all")) {
                    etContent.setVisibility(View.GONE);
                } else if (type == 1) {
                    etContent.setVisibility(View.GONE);
                } else {
                    etContent.setVisibility(View.VISIBLE);
                }
            }
        });
        pop2.showPopupWindow(ll_root);
    }

    /**
     * Requests the reasons for this type with the body {"type": type}. The answer arrives in
     * success() or fail().
     */
    private void option() {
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

    /**
     * Detaches the same four presenters that initView attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        optionPresenter.detachView();
        setExceptionPresenter.detachView();
        setStopPresenter.detachView();
        finishOrderPresenter.detachView();
    }

    /**
     * For type 1 the first server entry is dropped before anything else. The first remaining entry,
     * if any, is then preselected, so sure() can submit without opening the popup.
     */
    @Override
    public void success(ExceptionResult bean) {
        // Content is shown before the code check, so a non-zero code leaves the screen visible
        // with the previous list.
        statusLayout.showContent();
        if (bean.getCode() == 0) {
            list = bean.getData();
            if (type == 1 && !list.isEmpty()) {
                list.remove(0);
            }
            if (!list.isEmpty()) {
                tvText.setText(list.get(0).getLabel());
                pendingType = list.get(0).getValue();
            }
        }
    }

    @Override
    public void fail() {
        statusLayout.showRetry();
    }

    /**
     * Shared by all three submit presenters. Codes 0 and 40002 both post a RefreshEvent with code
     * 0 and close the screen, and 40002 first shows the server message. Any other code only shows
     * the message.
     */
    @Override
    public void requestSuccess(CommonResult bean) {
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

    }
}
