package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.NewOrderDetailResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.NewOrderDetailView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class NewOrderDetailPresenter extends BasePresenter<NewOrderDetailView> {

    /**
     * Requests new-order detail with the given body and routes the reply to toLogin, success or
     * fail.
     */
    public void getData(RequestBody body) {

        // Without a view the call is not made and nothing is reported.
        if (isViewAttached()) {

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // Because of the empty default, an unsaved token still yields an Authorization header
            // of only "KKLAPP ".
            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<NewOrderDetailResult> flowable = ApiManager.getApiManager().getApiService().getNewOrderDetail(headers, body);
            // subscribeOn puts the call on a fresh thread. observeOn returns the callbacks to the
            // main thread.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<NewOrderDetailResult, NewOrderDetailResult>() {
                        @Override
                        public NewOrderDetailResult apply(NewOrderDetailResult newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<NewOrderDetailResult>() {
                        @Override
                        public void onSuccess(NewOrderDetailResult loginResponse) {
                            // Re-checked because the screen may have gone before the reply
                            // arrived.
                            if (isViewAttached()) {

                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                                    // Only codes 20003 and 1 take this path.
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
