/*
 * Signs a user in and, when the login succeeds, registers the stored push channel id before
 * opening MainActivity. The saved account and password prefill the fields. The login button
 * validates them and posts a JSON body through LoginPresenter. Its success callback stores the
 * token, role flags and engineer id. If a channelId is stored, FinishOrderPresenter uploads it
 * with the device's Android id, and the move to MainActivity waits for requestSuccess; otherwise
 * the activity goes straight to MainActivity. The class also acts as an ObjectView: an
 * update-check result with data is shown as a dialog.
 */
package com.zaldatia.kkl.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.CheckUpdateResult;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.LoginResult;
import com.zaldatia.kkl.presenter.CheckUpdatePresenter;
import com.zaldatia.kkl.presenter.FinishOrderPresenter;
import com.zaldatia.kkl.presenter.LoginPresenter;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.CommonDialog;
import com.zaldatia.kkl.view.CommonView;
import com.zaldatia.kkl.view.LoginView;
import com.zaldatia.kkl.view.ObjectView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginView, CommonView, ObjectView {

    @BindView(R.id.et_user)
    EditText etUser;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.tv_find_pwd)
    TextView tvFindPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    private LoginPresenter presenter;
    private CheckUpdatePresenter checkUpdatePresenter;
    private FinishOrderPresenter finishOrderPresenter;

    @Override
    protected void initView() {
        // Binding must come first, because the setText calls below use the bound EditText fields.
        ButterKnife.bind(this);
        presenter = new LoginPresenter();
        presenter.attachView(this);
        checkUpdatePresenter = new CheckUpdatePresenter();
        finishOrderPresenter = new FinishOrderPresenter();
        checkUpdatePresenter.attachView(this);
        finishOrderPresenter.attachView(this);
        // Both values default to an empty string, so on a first launch the fields start blank.
        String account = (String) SPUtils.get(this, "account", "");
        String password = (String) SPUtils.get(this, "password", "");
        etUser.setText(account);
        etPwd.setText(password);
    }

    @Override
    public void toLogin(String msg) {
        // Starts a fresh LoginActivity and finishes this one, so the back stack keeps a single
        // login screen.
        startActivity(new Intent(LoginActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_login;
    }

    @OnClick({R.id.tv_find_pwd, R.id.btn_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_find_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    private void login() {
        // Input is trimmed, so a value of only whitespace counts as empty and is rejected below.
        String account = etUser.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
            showToast("请输入完整");
            return;
        }
        // The account is saved before the request is sent, so it prefills the field on the next
        // launch even if this login fails.
        SPUtils.put(this, "account", account);
        SPUtils.put(this, "password", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneType", 1);
            jsonObject.put("account", account);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent as application/json; if put() threw, the object may be missing fields
        // but is still sent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        presenter.getData(body);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        finishOrderPresenter.detachView();
    }

    @Override
    public void success(LoginResult result) {
        // Only code 0 counts as a login; any other code shows the server's message and keeps the
        // user on this screen.
        if (result.getCode() == 0) {
            // These values are persisted in SPUtils under these keys for later reads.
            SPUtils.put(this, "token", result.getData().getToken());
            SPUtils.put(this, "isPrimary", result.getData().isIsPrimary());
            SPUtils.put(this, "hasSub", result.getData().isHasSub());
            SPUtils.put(this, "id", result.getData().getEngineerId());
            String channelId = (String) SPUtils.get(this, "channelId", "");
            // ANDROID_ID is sent as the deviceId that goes with the channel id.
            String androidId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
            Log.v("channel",channelId);
            Log.v("channel11",androidId);
            // With a channel id, navigation is deferred to requestSuccess, and requestFail only
            // shows a toast, so a failed upload leaves the user here. With no channel id, the user
            // still goes on to MainActivity but is shown a toast.
            if (!TextUtils.isEmpty(channelId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceId",androidId);
                    jsonObject.put("channelId", channelId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                finishOrderPresenter.uploadChannelId(body);
            }else {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                showToast("channelId上传失败");
                finish();
            }
        } else {
            showToast(result.getMsg());
        }
    }

    @Override
    public void fail() {
        showToast("网络错误，请稍后重试");
    }

    @Override
    public void requestSuccess(CommonResult bean) {
        // The result code is not checked; any successful reply from the channel upload moves on to
        // the main screen.
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void requestFail() {
        showToast("推送Id上传失败");
    }

    @Override
    public void onSuccess(final Object object) {
        // The cast assumes the presenter always delivers a CheckUpdateResult; the dialog appears
        // only for code 0 with non-null data.
        final CheckUpdateResult bean = (CheckUpdateResult) object;
        if (bean != null && bean.getCode() == 0 && bean.getData() != null) {
            CommonDialog dialog = new CommonDialog(LoginActivity.this, R.style.dialog, "有新版本发布啦,求更新", new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            }).setTitle("新版本提醒");
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // The dialog is sized to 60% of the display width, for example 1080 px gives 648.
            p.width = (int) (d.getWidth() * 0.6);
            dialog.getWindow().setAttributes(p);
            dialog.show();
        }
    }

    @Override
    public void onFail() {

    }
}
