/*
 * Sends a clear request through clearFinishPicNew for a CommonView and shows a loading indicator
 * while it runs. The stored token goes into an Authorization entry, the call runs on a new thread,
 * and the result comes back on the main thread. Both callbacks hide the loading indicator first.
 * Code 20003 or 1 then goes to toLogin, other results go to requestSuccess, and errors go to
 * requestFail.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.CommonView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class DeleteFinishNewPresenter extends BasePresenter<CommonView> {

    public void getData(RequestBody requestBody) {
        if (isViewAttached()) {
            // Called only after the attach check. Both callbacks below hide it again if the view
            // is still attached.
            getView().showLoading();
            // Read on every call. The cast expects a String, and the default applies when no token
            // is stored.
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            params.put("Authorization", "KKLAPP " + token);
            Flowable<CommonResult> flowable = ApiManager.getApiManager()
                    .getApiService().clearFinishPicNew(params, requestBody);
            // The network work runs on a new thread. observeOn returns the result to the main
            // thread for the view.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<CommonResult, CommonResult>() {
                        @Override
                        public CommonResult apply(CommonResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult loginResponse) {
                            if (isViewAttached()){
                                // Hidden before the branch, so the indicator is cleared on both
                                // the login and the success outcome.
                                getView().hideLoading();
                                // Code 20003 or 1 goes to login with the server message, so
                                // requestSuccess is not called for those codes.
                                if (loginResponse.getCode() == 20003||loginResponse.getCode() == 1){
                                    getView().toLogin(loginResponse.getMsg());
                                }else {
                                    getView().requestSuccess(loginResponse);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()){
                                // The loading indicator is cleared before the failure is reported.
                                getView().hideLoading();
                                getView().requestFail();
                            }
                        }
                    });
        }

    }
}
