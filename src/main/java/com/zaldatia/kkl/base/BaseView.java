/*
 * Screen contract: show or hide loading, show messages and errors, supply a Context, redirect to
 * login.
 */
package com.zaldatia.kkl.base;

import android.content.Context;

public interface BaseView {

    void showLoading();

    void hideLoading();

    void showToast(String msg);

    void showErr();

    Context getContext();

    void toLogin(String msg);
}
