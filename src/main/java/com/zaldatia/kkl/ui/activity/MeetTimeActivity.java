/*
 * Lets the user choose an appointment time for an order and submit it. orderId and quarter arrive
 * as Intent extras. The time label starts at today at 22:00 and can be changed in a PopHelper
 * popup that gives a day label and a time slot. sure() reads the label back, rejects times in the
 * past or more than seven days ahead, and posts the appointment through SetMeetTimePresenter with
 * pendingType 3. A code 0 reply posts a RefreshEvent with code 0 on the default EventBus and
 * closes the screen.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.RefreshEvent;
import com.zaldatia.kkl.presenter.SetMeetTimePresenter;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.utils.PopHelper;
import com.zaldatia.kkl.view.CommonView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetTimeActivity extends BaseActivity implements CommonView {

    @BindView(R.id.tv_meet_time)
    TextView tvMeetTime;
    @BindView(R.id.rel_meet_time)
    RelativeLayout relMeetTime;
    /**
     * orderId and quarter are passed through unchanged into the request body.
     */
    private String orderId;
    private PopHelper popHelper;
    private SetMeetTimePresenter setMeetTimePresenter;
    private String quarter;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        setMeetTimePresenter = new SetMeetTimePresenter();
        setMeetTimePresenter.attachView(this);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        quarter = intent.getStringExtra("quarter");
        long currentTimeMillis = System.currentTimeMillis();
        String tampToStringOfLongYear = DateUtils.timesTampToStringOfLongYear(currentTimeMillis);
        // The label text is parsed back by sure(), so this default must use the same date format
        // that DateUtils.dateToTimesTamp reads.
        tvMeetTime.setText(tampToStringOfLongYear+" 22:00");
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_meet_time;
    }

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setMeetTimePresenter.detachView();
    }

    @OnClick({R.id.iv_back, R.id.rel_meet_time, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_meet_time:
                showTime(tvMeetTime);
                break;
            case R.id.btn_sure:
                sure();
                break;
        }
    }

    private void sure() {
        String meettime = tvMeetTime.getText().toString();
        if (TextUtils.isEmpty(meettime)) {
            showToast("请先选择时间");
        } else {
            // The parsed Long is unboxed in the comparisons below.
            Long timesTamp = DateUtils.dateToTimesTamp(meettime);
            if (timesTamp < System.currentTimeMillis()) {
                showToast("预约时间不能小于当前时间");
            } else if (timesTamp - System.currentTimeMillis() > 7 * 24 * 3600 * 1000) {
                showToast("预约时间超7天,请选择停滞！");
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderId", orderId);
                    jsonObject.put("quarter", quarter);
                    jsonObject.put("appointmentDate", timesTamp);
                    jsonObject.put("pendingType", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                setMeetTimePresenter.getData(body);
            }
        }
    }

    private void showTime(final TextView tv) {
        // A new PopHelper is built on each open, so the listener below always reads the popup that
        // is showing.
        popHelper = new PopHelper(getApplicationContext());
        popHelper.showAddressPop(tv, this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_pop_address_enter:
                        // getAddressData is called before getDate and getDays are read.
                        popHelper.getAddressData();
                        // The last four characters of the date string are dropped, and the rest is
                        // compared against the day labels.
                        String s = popHelper.getDate().substring(0, popHelper.getDate().length() - 4);
                        String date = "";
                        long l = System.currentTimeMillis();
                        // Today, tomorrow and the day after map to now plus 0, 86,400,000 or
                        // 172,800,000 ms, formatted like the default label.
                        if (s.equals("今天")) {
                            date = DateUtils.timesTampToStringOfLongYear(l);
                        } else if (s.equals("明天")) {
                            date = DateUtils.timesTampToStringOfLongYear(l + 24 * 3600 * 1000);
                        } else if (s.equals("后天")) {
                            date = DateUtils.timesTampToStringOfLongYear(l + 24 * 3600 * 1000 * 2);
                        } else {
                            // Any other day text is used as it stands.
                            date = s;
                        }
                        String days = popHelper.getDays();
                        String time = "";
                        // Each slot maps to its end hour; for example, the afternoon slot
                        // 12:00~17:00 gives "17:00". An unmatched slot leaves time empty, so the
                        // label ends with a space.
                        if (days.equals("上午(7:00~12:00)")) {
                            time = "12:00";
                        } else if (days.equals("下午(12:00~17:00)")) {
                            time = "17:00";
                        } else if (days.equals("晚上(17:00~22:00)")) {
                            time = "22:00";
                        }
                        tv.setText(date + " " + time);
                        popHelper.colsePopupwindow();
                        break;
                    case R.id.btn_pop_address_cencel:
                        popHelper.colsePopupwindow();
                        break;
                }
            }
        });
    }

    @Override
    public void requestSuccess(CommonResult bean) {
        // Only code 0 counts as booked; any other code shows the server message and keeps the
        // screen open.
        if (bean.getCode() == 0) {
            showToast("预约成功");
            RefreshEvent refreshEvent=new RefreshEvent();
            refreshEvent.setCode(0);
            // The event is posted before finish(), so subscribers can refresh their order lists.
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
