/*
 * Fetches the apply-parts list for an ApplyPartsView. The stored token goes into an Authorization
 * entry, getApplyParts runs on a new thread, and the result comes back on the Android main thread.
 * Code 20003 or 1 goes to toLogin with the server message, other results go to success, and errors
 * go to fail.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.ApplyListResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.ApplyPartsView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class ApplyListPresenter extends BasePresenter<ApplyPartsView> {

    /**
     * If no view is attached when this is called, no request is made and no callback ever fires.
     */
    public void getData(RequestBody requestBody) {
        if (isViewAttached()) {
            // Read fresh on each call. The cast expects a String, and the default applies when no
            // token is stored.
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            params.put("Authorization", "KKLAPP " + token);
            Flowable<ApplyListResult> flowable = ApiManager.getApiManager()
                    .getApiService().getApplyParts(params, requestBody);
            // The request runs on a new thread. Results switch to the main thread before the
            // callbacks touch the view.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<ApplyListResult, ApplyListResult>() {
                        @Override
                        public ApplyListResult apply(ApplyListResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<ApplyListResult>() {

                        @Override
                        public void onSuccess(ApplyListResult loginResponse) {
                            // Checked again because the view may detach before the response
                            // arrives. In that case the result is dropped.
                            if (isViewAttached()){
                                // Code 20003 or 1 goes to login with the server message, so such a
                                // response never reaches success.
                                if (loginResponse.getCode() == 20003||loginResponse.getCode() == 1){
                                    getView().toLogin(loginResponse.getMsg());
                                }else {
                                    getView().success(loginResponse);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()){
                                // The view gets only the fail signal, with no detail about the
                                // error.
                                getView().fail();
                            }
                        }
                    });
        }

    }

}
