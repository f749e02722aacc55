/*
 * Sends an update check for an ObjectView. The stored token goes into an Authorization entry,
 * checkUpdate runs on a new thread, and the CheckUpdateResult comes back on the Android main
 * thread. Code 20003 or 1 goes to toLogin with the server message, other results go to onSuccess,
 * and errors go to onFail.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.CheckUpdateResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.ObjectView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class CheckUpdatePresenter extends BasePresenter<ObjectView> {

    /**
     * Sends nothing when no view is attached. Each call starts its own request, and nothing
     * cancels one that is already running.
     */
    public void getData(RequestBody requestBody) {
        if (isViewAttached()) {
            // Read on every call, so a token saved later is used. The cast expects a String, and
            // the default applies when nothing is stored.
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            params.put("Authorization", "KKLAPP " + token);
            Flowable<CheckUpdateResult> flowable = ApiManager.getApiManager()
                    .getApiService().checkUpdate(params, requestBody);
            // The work runs on a new thread. observeOn brings the callbacks back to the main
            // thread for the view.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<CheckUpdateResult, CheckUpdateResult>() {
                        @Override
                        public CheckUpdateResult apply(CheckUpdateResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<CheckUpdateResult>() {

                        @Override
                        public void onSuccess(CheckUpdateResult loginResponse) {
                            // Checked again because the view may have detached while the check was
                            // running.
                            if (isViewAttached()){
                                // Code 20003 or 1 shows the login path with the server's message.
                                // Any other code, whatever its value, is passed on as an update
                                // result.
                                if (loginResponse.getCode() == 20003||loginResponse.getCode() == 1){
                                    getView().toLogin(loginResponse.getMsg());
                                }else {
                                    getView().onSuccess(loginResponse);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()){
                                getView().onFail();
                            }
                        }
                    });
        }

    }

}
