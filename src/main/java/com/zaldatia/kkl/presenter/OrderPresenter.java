package com.zaldatia.kkl.presenter;

import android.util.Log;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.OrderResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.OrderView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class OrderPresenter extends BasePresenter<OrderView> {

    /**
     * Loads the order list with the given body. No request is sent unless a view is attached.
     */
    public void getData(RequestBody body) {
        if (isViewAttached()) {

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // If no token is stored, the empty default leaves only "KKLAPP " in the header.
            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<OrderResult> flowable = ApiManager.getApiManager().getApiService().getOrderList(headers, body);
            // The request runs on a new thread. observeOn brings the results back to the main
            // thread for the view.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<OrderResult, OrderResult>() {
                        @Override
                        public OrderResult apply(OrderResult newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<OrderResult>() {
                        @Override
                        public void onSuccess(OrderResult loginResponse) {
                            // The view may have detached during the request, so it is checked
                            // again here.
                            if (isViewAttached()) {

                                // Code 20003 or 1 goes to toLogin. Every other code is handed to
                                // success.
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

                                // String.valueOf turns a null message into the text "null", so the
                                // log call always gets a string.
                                Log.v("okhttp", String.valueOf(t.getMessage()));

                                getView().fail();
                            }
                        }
                    });


        }
    }
}
