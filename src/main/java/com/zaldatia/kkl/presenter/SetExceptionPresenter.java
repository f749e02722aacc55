/*
 * Submits a request body to the setException endpoint for a CommonView, with a loading indicator
 * around the call. getData shows the indicator, reads the saved token into an Authorization header
 * and starts the request on a new background thread. The response comes back on the Android main
 * thread. If the view is still attached, the indicator is hidden first, and the result then goes
 * to toLogin, requestSuccess or requestFail. If the view has detached by then, none of these view
 * calls run.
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

public class SetExceptionPresenter extends BasePresenter<CommonView>{

    public void getData(RequestBody body) {
        // Nothing is shown or sent when no view is attached.
        if (isViewAttached()) {
            getView().showLoading();
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            // Header value is "KKLAPP " plus the token, so token abc becomes "KKLAPP abc".
            params.put("Authorization", "KKLAPP " + token);
            Flowable<CommonResult> flowable = ApiManager.getApiManager().getApiService().setException(params, body);

            // subscribeOn runs the call on a fresh thread, and observeOn below brings the
            // callbacks back to the main thread for UI work.
            flowable.subscribeOn(Schedulers.newThread()).map(new Function<CommonResult, CommonResult>() {
                @Override
                public CommonResult apply(CommonResult newsResult) throws Exception {
                    return newsResult;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriberCallBack<CommonResult>() {
                @Override
                public void onSuccess(CommonResult loginResponse) {
                    if (isViewAttached()) {
                        // hideLoading runs before the branch, so the indicator is cleared on both
                        // the login and the success path.
                        getView().hideLoading();
                        // Codes 20003 and 1 route to login with the server message; any other code
                        // is treated as success.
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
                        // Failures clear the indicator too, pairing with the showLoading made
                        // before the request.
                        getView().hideLoading();
                        getView().requestFail();
                    }
                }
            });

        }
    }
}
