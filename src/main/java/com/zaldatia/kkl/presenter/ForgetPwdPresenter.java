/*
 * Handles the two password-recovery requests, sending a code and resetting the password, and
 * reports each outcome to a ForgetPwdView. Both methods show loading, call the shared ApiManager
 * service with the body as given, run the request on a new thread and handle callbacks on the main
 * thread. No Authorization header is built and no result code is checked, so every LoginResult
 * goes straight to the view. Request errors become sendFail or fail, without the Throwable.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.LoginResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.view.ForgetPwdView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

/**
 * The class has no fields, so the two methods share only the attached view.
 */
public class ForgetPwdPresenter extends BasePresenter<ForgetPwdView> {

    /**
     * 找回密码发送数据
     */
    public void sendCode(RequestBody params) {
        //如果用户view存在
        if (isViewAttached()) {
            //访问ViewI中的showLoading
            getView().showLoading();
            // sendCode takes only the body, and no token is read or sent.
            Flowable<LoginResult> observable = ApiManager.getApiManager().getApiService().sendCode(params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<LoginResult, LoginResult>() {
                        // Returns the result unchanged, so the map step has no effect on the
                        // value.
                        @Override
                        public LoginResult apply(LoginResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResponse) {
                            // Checked again because the view may have detached while the request
                            // was running.
                            if (isViewAttached()) {
                                getView().hideLoading();
                                // sendSuccess gets the whole LoginResult whatever its code, so any
                                // check of the code falls to the view.
                                getView().sendSuccess(loginResponse);

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()) {
                                getView().hideLoading();
                                // Loading is cleared before sendFail, and the Throwable is
                                // dropped.
                                getView().sendFail();
                            }
                        }
                    });
        }
    }

    /**
     * 修改密码
     */
    public void changePwd(RequestBody params) {
        //如果用户view存在
        if (isViewAttached()) {
            //访问ViewI中的showLoading
            getView().showLoading();
            // The public method is changePwd, but the endpoint it calls is resetPwd.
            Flowable<LoginResult> observable = ApiManager.getApiManager().getApiService().resetPwd(params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<LoginResult, LoginResult>() {
                        @Override
                        public LoginResult apply(LoginResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResponse) {
                            if (isViewAttached()) {
                                getView().hideLoading();
                                // success is called for every result code; fail is reserved for
                                // request errors.
                                getView().success(loginResponse);

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()) {
                                getView().hideLoading();
                                getView().fail();
                            }
                        }
                    });
        }
    }
}
