package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.UserInfoAll;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.MeView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class MePresenter extends BasePresenter<MeView> {

    /**
     * Loads user info with the given body. Nothing is requested when no view is attached.
     */
    public void getData(RequestBody body) {

        if (isViewAttached()) {

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // With no saved token the empty default is appended, so the header carries only the
            // "KKLAPP " prefix.
            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<UserInfoAll> flowable = ApiManager.getApiManager().getApiService().getUserInfo(headers, body);
            // The request runs on a new thread, and results come back on the main thread so the
            // view can update the UI.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<UserInfoAll, UserInfoAll>() {
                        @Override
                        public UserInfoAll apply(UserInfoAll newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<UserInfoAll>() {
                        @Override
                        public void onSuccess(UserInfoAll loginResponse) {
                            // Checked again because the view may detach while the request is in
                            // flight.
                            if (isViewAttached()) {

                                // Code 20003 or 1 goes to toLogin with the server message. Any
                                // other code is passed to success.
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                                    getView().toLogin(loginResponse.getMsg());

                                } else {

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
