/*
 * Posts a request body to the setStop endpoint for a CommonView, showing a loading indicator while
 * the call is pending. getData reads the saved token into an Authorization header and subscribes
 * on a new background thread. The result is delivered on the Android main thread. Each callback
 * confirms the view is still attached, hides the indicator, then reports through toLogin,
 * requestSuccess or requestFail. A view that detaches mid-request receives no further calls,
 * including hideLoading.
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

public class SetStopPresenter extends BasePresenter<CommonView>{


    public void getData(RequestBody body) {
        // When no view is attached, neither the indicator nor the request is started.
        if (isViewAttached()) {
            getView().showLoading();
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            // Header value is the "KKLAPP " prefix joined to the token, for example "KKLAPP abc".
            params.put("Authorization", "KKLAPP " + token);
            Flowable<CommonResult> flowable = ApiManager.getApiManager().getApiService().setStop(params, body);

            // subscribeOn takes the call off the caller's thread; the map is a pass-through step
            // before observeOn returns to the main thread.
            flowable.subscribeOn(Schedulers.newThread()).map(new Function<CommonResult, CommonResult>() {
                @Override
                public CommonResult apply(CommonResult newsResult) throws Exception {
                    return newsResult;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriberCallBack<CommonResult>() {
                @Override
                public void onSuccess(CommonResult loginResponse) {
                    if (isViewAttached()) {
                        // hideLoading comes before the code check so that both branches leave the
                        // indicator cleared.
                        getView().hideLoading();
                        // Codes 20003 and 1 go to toLogin with the message; other codes go to
                        // requestSuccess.
                        if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                            getView().toLogin(loginResponse.getMsg());
                        } else {
                            getView().requestSuccess(loginResponse);
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    if (isViewAttached()) {
                        // Network or parsing failures also hide the indicator before reporting
                        // requestFail.
                        getView().hideLoading();
                        getView().requestFail();
                    }
                }
            });

        }
    }
}
