package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.BalanceResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.ObjectView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class MyBalancePresenter extends BasePresenter<ObjectView> {

    /**
     * Fetches the balance with only the auth header and no body. Skipped entirely without an
     * attached view.
     */
    public void getData() {


        if (isViewAttached()) {

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // The token is read under the key "token". If none is saved, the header holds just the
            // prefix.
            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<BalanceResult> flowable = ApiManager.getApiManager().getApiService().getBalance(headers);
            // Network work runs on a new thread and delivery on the main thread, so ObjectView
            // methods run on the UI thread.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<BalanceResult, BalanceResult>() {
                        @Override
                        public BalanceResult apply(BalanceResult newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<BalanceResult>() {
                        @Override
                        public void onSuccess(BalanceResult loginResponse) {
                            // A reply arriving after detach is dropped here instead of reaching a
                            // missing view.
                            if (isViewAttached()) {

                                // Codes 20003 and 1 both redirect via toLogin. Any other code,
                                // whatever its value, reaches onSuccess.
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                                    getView().toLogin(loginResponse.getMsg());

                                } else {

                                    getView().onSuccess(loginResponse);

                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()) {
                                getView().onFail();
                            }
                        }
                    });
        }
    }
}
