/*
 * Sends an appointment-date request body to the setAppointmentDate endpoint for a CommonView.
 * getData shows a loading indicator, builds an Authorization header from the saved token and
 * subscribes on a new background thread. Results are observed on the Android main thread. The
 * success and failure callbacks each recheck that the view is attached, hide the indicator, then
 * call toLogin, requestSuccess or requestFail. The flow matches the other CommonView presenters
 * here and differs only in the endpoint called.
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

public class SetMeetTimePresenter extends BasePresenter<CommonView>{

    public void getData(RequestBody body) {
        // The check keeps a detached presenter from showing loading or making a request.
        if (isViewAttached()) {
            getView().showLoading();
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            // Token abc yields the header value "KKLAPP abc".
            params.put("Authorization", "KKLAPP " + token);
            Flowable<CommonResult> flowable = ApiManager.getApiManager().getApiService().setAppointmentDate(params, body);

            // The network work runs on a new thread and the map step returns each result
            // untouched; observeOn then switches to the main thread.
            flowable.subscribeOn(Schedulers.newThread()).map(new Function<CommonResult, CommonResult>() {
                @Override
                public CommonResult apply(CommonResult newsResult) throws Exception {
                    return newsResult;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriberCallBack<CommonResult>() {
                @Override
                public void onSuccess(CommonResult loginResponse) {
                    // The view can detach during the request, so it is checked again before the
                    // indicator is hidden.
                    if (isViewAttached()) {
                        getView().hideLoading();
                        // A code of 20003 or 1 leads to the login prompt with the server message;
                        // every other code reaches requestSuccess.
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
                        // The indicator is hidden on failure as well, so it is cleared on every
                        // outcome seen while attached.
                        getView().hideLoading();
                        getView().requestFail();
                    }
                }
            });

        }
    }
}
