/*
 * Drives the login and password-reset screens against the `server` that ServiceCase provides, then
 * checks what SPUtils has stored in preferences. Each test launches an activity, fills its
 * EditTexts and clicks. Replies arrive asynchronously, so the tests wait with await or awaitToast
 * before asserting. The login test passes the intent returned by signIn into MainActivity. The
 * reset test first enters a code that differs from the one the server recorded, then enters the
 * recorded one.
 */
package com.zaldatia.kkl;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldatia.kkl.ui.activity.ForgetPwdActivity;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.ui.activity.MainActivity;
import com.zaldatia.kkl.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, reset the password. */
public class LoginTest extends ServiceCase {

    @Test
    public void startFillsTheSavedAccount() {
        // The saved account and password are written before launch, because the login screen reads
        // them when it starts.
        SPUtils.put(RuntimeEnvironment.getApplication(), "account", "13812345678");
        SPUtils.put(RuntimeEnvironment.getApplication(), "password", "123456");
        LoginActivity login = launch(LoginActivity.class, null);
        assertEquals("13812345678", ((EditText) login.findViewById(R.id.et_user)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
    }

    @Test
    public void loginSavesTheSessionUploadsThePushIdAndOpensTheWorkOrders() {
        // Running the queued main-looper tasks first lets the channelId be stored before it is
        // read. It must be non-empty so that the later upload check compares a real value.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String channelId = (String) SPUtils.get(RuntimeEnvironment.getApplication(), "channelId", "");
        assertFalse(channelId.isEmpty());

        Intent main = signIn("13812345678", "123456");
        assertFalse(((String) SPUtils.get(RuntimeEnvironment.getApplication(), "token", "")).isEmpty());
        assertTrue((Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "isPrimary", false));
        assertTrue((Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "hasSub", false));
        assertEquals("1001", SPUtils.get(RuntimeEnvironment.getApplication(), "id", ""));
        // The default "x" tells a stored empty string apart from a missing key. After sign-in the
        // password must be kept as "", not as entered.
        assertEquals("", SPUtils.get(RuntimeEnvironment.getApplication(), "password", "x"));
        // The channel id sent to uploadPushInfo must equal the one held in preferences.
        assertEquals(channelId, server.lastBody("api/common/uploadPushInfo").get("channelId").getAsString());

        final MainActivity activity = launch(MainActivity.class, main);
        assertEquals("工单", ((android.support.v4.app.FragmentTabHost) activity.findViewById(R.id.id_f_tabhost)).getCurrentTabTag());
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so this polls until the adapter holds exactly 4 items
        // rather than reading a half-loaded list.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
            }
        });
        // Without an explicit measure and layout the RecyclerView has no child views, and
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        TextView orderNo = list.getChildAt(0).findViewById(R.id.tv_order_number);
        assertTrue(orderNo.getText().toString().contains("3000"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsStayOnTheLoginScreen() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.btn_login);
        // With both fields empty, the click ends in this toast.
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_user)).setText("13812345678");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong");
        click(login, R.id.btn_login);
        // Waiting for the login call first makes the toast check refer to the server's reply.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls().contains("api/security/login");
            }
        });
        awaitToast("密码错误");
        // No started activity and a screen that is not finishing mean the failed login stays on
        // this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetPasswordBySmsCode() {
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, null);
        ((EditText) forget.findViewById(R.id.et_user)).setText("13923456789");
        click(forget, R.id.tv_yzm);
        awaitToast("验证码发送成功");
        ((EditText) forget.findViewById(R.id.et_yzm)).setText("000000".equals(server.lastSmsCode("13923456789")) ? "111111" : "000000");
        ((EditText) forget.findViewById(R.id.et_pwd)).setText("654321");
        ((EditText) forget.findViewById(R.id.et_pwd_too)).setText("654321");
        click(forget, R.id.btn_sure);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls().contains("api/security/resetPassword");
            }
        });
        // A rejected code leaves the screen open for another try.
        awaitToast("验证码错误");
        assertFalse(forget.isFinishing());

        ((EditText) forget.findViewById(R.id.et_yzm)).setText(server.lastSmsCode("13923456789"));
        click(forget, R.id.btn_sure);
        awaitToast("修改成功");
        assertTrue(forget.isFinishing());
        // Signing in with the new password shows that the reset reached the server.
        signIn("13923456789", "654321");
    }
}
