/*
 * Sends login data to the backend and reports the result to a LoginView. getData shows loading and
 * calls the login endpoint with the body alone, with no Authorization header. The request runs on
 * a new thread and the result is handled on the main thread. Every result goes to success whatever
 * its code. A request error hides loading, shows the error message as a toast, then calls fail.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.LoginResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.view.LoginView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

public class LoginPresenter extends BasePresenter<LoginView> {

    public void getData(RequestBody params) {
        //如果用户view存在
        if(isViewAttached()){
            //流程 获取UserName  PassWord  Loading Animation Show
            //访问ViewI中的showLoading
            getView().showLoading();

            // login takes only the body, since no token is read before this call.
            Flowable<LoginResult> observable = ApiManager.getApiManager().getApiService().login(params);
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

                            // Checked again because the view may have detached during the request.
                            if(isViewAttached()){
                                getView().hideLoading();
                                // There is no check for codes 20003 or 1 here, so the view must
                                // read the result itself.
                                getView().success(loginResponse);

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                getView().hideLoading();
                                // Shows the Throwable's message exactly as given, before fail is
                                // called.
                                getView().showToast(t.getMessage());
                                getView().fail();
                            }
                        }
                    });
        }
    }
}
