/*
 * Abstract base for the app's screens. onCreate registers the activity with ActivityManager,
 * inflates the layout id returned by setLayout, binds views with ButterKnife, builds one loading
 * dialog, styles the status bar, and calls initView last. The loading, toast and error methods of
 * BaseView are implemented here; toLogin is left to subclasses.
 */
package com.zaldatia.kkl.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zaldatia.kkl.adapter.ActivityManager;
import com.zaldatia.kkl.utils.StatusBarColor;
import com.zaldatia.kkl.view.LoadingDialog;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity implements BaseView {

    private Dialog loading;
    private boolean mAllowFullScreen = true;

    protected abstract void initView();

    protected abstract int setLayout();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mAllowFullScreen) {
        }

        ActivityManager.getInstance().pushActivity(this);
        // setContentView must run before ButterKnife.bind, which looks up views in the inflated
        // layout.
        setContentView(setLayout());
        ButterKnife.bind(this);

        loading = LoadingDialog.createLoadingDialog(this, "加载中");
        StatusBarColor.MIUISetStatusBarLightMode(getWindow(), true);
        StatusBarColor.FlymeSetStatusBarLightMode(getWindow(), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 白色状态栏，深色状态栏图标
            Window window = getWindow();
            // setStatusBarColor only takes effect while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.white));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Runs last so subclasses can use bound views and the loading dialog.
        initView();

    }

    @Override
    public void showLoading() {
        // Checking isShowing first stops the dialog being shown twice; loading is created in
        // onCreate, so this must only be called after it.
        if (!loading.isShowing()) {
            LoadingDialog.show(loading);
        }
    }

    @Override
    public void hideLoading() {
        if (loading.isShowing()) {
            LoadingDialog.closeDialog(loading);
        }
    }

    /**
     * A single Toast is reused: a second call replaces the text and shows it again instead of
     * queuing another toast.
     */
    private Toast toast = null;

    @Override
    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public void showErr() {
        showToast("网络错误,请稍后再试");
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.mAllowFullScreen = allowFullScreen;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
