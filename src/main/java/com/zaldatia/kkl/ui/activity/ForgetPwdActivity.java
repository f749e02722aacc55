/*
 * Password reset screen in two steps: a validated phone number first requests an SMS code, then
 * the code and the new password entered twice are sent to change the password. The presenter
 * carries both requests, and the results come back through sendSuccess and success, where a
 * response code of 0 counts as success. A successful code request starts a 90-second countdown
 * that disables the code label until it ends. Any other code shows the server message in a toast.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.LoginResult;
import com.zaldatia.kkl.presenter.ForgetPwdPresenter;
import com.zaldatia.kkl.utils.AccountValidatorUtil;
import com.zaldatia.kkl.view.ForgetPwdView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements ForgetPwdView {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_user)
    EditText etUser;
    @BindView(R.id.et_yzm)
    EditText etYzm;
    @BindView(R.id.tv_yzm)
    TextView tvYzm;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_pwd_too)
    EditText etPwdToo;
    @BindView(R.id.btn_sure)
    Button btnSure;
    private ForgetPwdPresenter presenter;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        presenter = new ForgetPwdPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after super so the presenter stops delivering results to this destroyed screen, and
        // the SMS countdown stops updating it.
        presenter.detachView();
        timer.cancel();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_forget_pwd;
    }


    @OnClick({R.id.iv_back, R.id.btn_sure, R.id.tv_yzm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                sure();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_yzm:
                checkPhone();
                break;
        }
    }


    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and sends nothing.
     * Both passwords are trimmed before comparison, so two entries that differ only by spaces at
     * either end count as equal.
     */
    private void sure() {
        String phone = etUser.getText().toString().trim();
        String code = etYzm.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String pwdToo = etPwdToo.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToast("请先输入手机号码");
        } else if (!AccountValidatorUtil.isMobile(phone)) {
            showToast("手机号码格式不正确");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdToo)) {
            showToast("请输入密码");
        } else if (!pwd.equals(pwdToo)) {
            showToast("两次密码不一致");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("code", code);
                jsonObject.put("newPwd", pwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            presenter.changePwd(requestBody);
        }
    }

    /**
     * Validates the phone number the same way as sure(), then requests the code with type 1.
     */
    private void checkPhone() {
        String phone = etUser.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请先输入手机号码");
        } else if (!AccountValidatorUtil.isMobile(phone)) {
            showToast("手机号码格式不正确");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("type", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            presenter.sendCode(requestBody);
        }
    }

    /**
     * A 90000 ms countdown with 1000 ms ticks. The label shows whole seconds left by integer
     * division, so 89500 ms displays 89. onFinish re-enables the label and restores its text and
     * colour.
     */
    CountDownTimer timer = new CountDownTimer(90000, 1000) {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onTick(long millisUntilFinished) {
            tvYzm.setTextColor(getColor(R.color.tab_nos));
            tvYzm.setText(millisUntilFinished / 1000 + "秒");
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onFinish() {
            tvYzm.setEnabled(true);
            tvYzm.setTextColor(getColor(R.color.tab_select));
            tvYzm.setText("发送验证码");
        }
    };


    @Override
    public void sendSuccess(LoginResult bean) {
        // Only code 0 starts the countdown and disables the label. Any other code shows the server
        // message and leaves the label clickable for another try.
        if (bean.getCode() == 0) {
            showToast("验证码发送成功");
            timer.start();
            tvYzm.setEnabled(false);
        } else {
            showToast(bean.getMsg());
        }
    }

    @Override
    public void success(LoginResult bean) {
        // On code 0 the screen closes after the toast. Otherwise the screen stays open with the
        // entered values so the user can correct them.
        if (bean.getCode() == 0) {
            showToast("修改成功");
            finish();
        } else {
            showToast(bean.getMsg());
        }
    }

    @Override
    public void sendFail() {

    }

    @Override
    public void fail() {

    }
}
