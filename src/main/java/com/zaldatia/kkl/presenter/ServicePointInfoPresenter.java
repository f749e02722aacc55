/*
 * Posts a request body for service point information and hands the result to a NetInfoView.
 * getData reads the saved token and puts it into an Authorization header map. It then calls the
 * shared API service on a new background thread and delivers the result on the Android main
 * thread. There the callback checks that the view is still attached, then routes the response to
 * toLogin, success or fail. No loading indicator is shown or hidden here.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.NetInfoResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.NetInfoView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class ServicePointInfoPresenter extends BasePresenter<NetInfoView> {
    public void getData(RequestBody body) {
        // With no view attached the method returns at once, so no request is sent.
        if (isViewAttached()) {
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            // The header value is the literal prefix, a space, then the stored token; a token of
            // abc gives "KKLAPP abc".
            params.put("Authorization", "KKLAPP " + token);
            Flowable<NetInfoResult> flowable = ApiManager.getApiManager().getApiService().getServicePointInfo(params, body);
            // subscribeOn keeps the network call off the caller's thread, and the map step passes
            // each result through unchanged.
            flowable.subscribeOn(Schedulers.newThread()).map(new Function<NetInfoResult, NetInfoResult>() {
                @Override
                public NetInfoResult apply(NetInfoResult newsResult) throws Exception {
                    return newsResult;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriberCallBack<NetInfoResult>() {
                @Override
                public void onSuccess(NetInfoResult loginResponse) {
                    // The view may have detached while the request was in flight, so it is checked
                    // again before any view call.
                    if (isViewAttached()) {
                        // Codes 20003 and 1 send the user to login with the server message; every
                        // other code is passed to success.
                        if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                            getView().toLogin(loginResponse.getMsg());
                        } else {//success
                            getView().success(loginResponse);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (isViewAttached()) {
                        getView().fail();
                    }
                }
            });

        }
    }
}
