package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.OrderDetailResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.OrderDetailView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class OrderDetailPresenter extends BasePresenter<OrderDetailView> {

    /**
     * Fetches order detail with the given body. Returns at once with no callback when no view is
     * attached.
     */
    public void getData(RequestBody body) {

        if (isViewAttached()) {

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // The token falls back to an empty string, leaving the header as the bare "KKLAPP "
            // prefix.
            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<OrderDetailResult> flowable = ApiManager.getApiManager().getApiService().getOrderDetail(headers, body);
            // The request goes to a new thread, and replies are delivered on the main thread for
            // OrderDetailView.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<OrderDetailResult, OrderDetailResult>() {
                        @Override
                        public OrderDetailResult apply(OrderDetailResult newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<OrderDetailResult>() {
                        @Override
                        public void onSuccess(OrderDetailResult loginResponse) {
                            // Guards against calling a view that detached while waiting.
                            if (isViewAttached()) {

                                // Code 20003 or 1 sends the message to toLogin. Anything else
                                // counts as success.
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                                    getView().toLogin(loginResponse.getMsg());

                                } else {

                                    getView().success(loginResponse);

                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // The Throwable is not passed on, so the view's fail() gets no detail.
                            if (isViewAttached()) {
                                getView().fail();
                            }
                        }
                    });
        }
    }

}
