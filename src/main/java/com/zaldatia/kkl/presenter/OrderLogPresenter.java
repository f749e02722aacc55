package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.OrderLogResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.OrderLogView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class OrderLogPresenter extends BasePresenter<OrderLogView> {

    /**
     * Loads the order log with the given body. Does nothing without an attached view.
     */
    public void getData(RequestBody body) {

        if (isViewAttached()) {

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // A new header map is built on each call from the currently saved token.
            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<OrderLogResult> flowable = ApiManager.getApiManager().getApiService().getOrderLogs(headers, body);
            // The call runs on a new thread, and the callbacks run on the main thread so
            // OrderLogView can update widgets.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<OrderLogResult, OrderLogResult>() {
                        @Override
                        public OrderLogResult apply(OrderLogResult newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<OrderLogResult>() {
                        @Override
                        public void onSuccess(OrderLogResult loginResponse) {
                            // Re-checked because the view may have been detached before the reply
                            // came back.
                            if (isViewAttached()) {

                                // Codes 20003 and 1 lead to toLogin with the server message. Other
                                // codes go to success.
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                                    getView().toLogin(loginResponse.getMsg());

                                } else {

                                    getView().success(loginResponse);

                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Failure reaches the view only while it is attached, and without the
                            // error itself.
                            if (isViewAttached()) {

                                getView().fail();
                            }
                        }
                    });
        }
    }

}
