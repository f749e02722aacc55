/*
 * Base for fragments that act as a BaseView. It creates a loading dialog and serves the show and
 * hide loading, toast and network-error calls a presenter makes. The dialog is hidden when the
 * view is destroyed, so it does not stay up after the fragment's views are gone.
 */
package com.zaldatia.kkl.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaldatia.kkl.view.LoadingDialog;

/**
 * Base tab/page: inflates getLayout() into mRootView, then runs initView(savedInstanceState).
 * Subclasses bind their views and call initData themselves; toLogin stays with them.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    protected View mRootView;
    private Dialog loading;
    /**
     * One toast is reused for all messages, so a new message replaces the text of the toast
     * already showing instead of queueing another one.
     */
    private Toast toast = null;

    public abstract int getLayout();

    protected abstract void initView(Bundle savedInstanceState);

    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayout(), container, false);
        // Created before initView, because initView usually starts a request that shows it.
        loading = LoadingDialog.createLoadingDialog(getActivity(), "加载中");
        initView(savedInstanceState);
        return mRootView;
    }

    @Override
    public void showLoading() {
        // The isShowing checks make repeated calls harmless. For example, two requests that start
        // together show the dialog once.
        if (loading != null && !loading.isShowing()) {
            LoadingDialog.show(loading);
        }
    }

    @Override
    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            LoadingDialog.closeDialog(loading);
        }
    }

    @Override
    public void showToast(String msg) {
        Context context = getActivity();
        // After the fragment is detached, getActivity() returns null, and the message is then
        // dropped.
        if (context == null) {
            return;
        }
        if (toast == null) {
            // The toast is built on the application context, so the cached toast does not hold on
            // to the activity.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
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
    public void onDestroyView() {
        // Hides the dialog before the view goes away, since a request may still be running.
        hideLoading();
        super.onDestroyView();
    }
}
