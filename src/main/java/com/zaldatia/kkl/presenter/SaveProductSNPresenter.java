package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.EasyView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class SaveProductSNPresenter extends BasePresenter<EasyView> {

    /**
     * Saves a product SN with the given body, showing loading until a result or a failure arrives.
     */
    public void getData(RequestBody body) {

        if (isViewAttached()) {
            // Loading is shown only once a view is confirmed attached.
            getView().showLoading();

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // If no token is saved, the empty default leaves the header as just "KKLAPP ".
            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<CommonResult> flowable = ApiManager.getApiManager().getApiService().savaProductSN(headers, body);
            // Work runs on a new thread, and results return to the main thread for EasyView.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<CommonResult, CommonResult>() {
                        @Override
                        public CommonResult apply(CommonResult newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult loginResponse) {
                            // Re-checked because the view may detach while the save is in flight.
                            if (isViewAttached()) {
                                getView().hideLoading();

                                // Codes 20003 and 1 go to toLogin. Any other code goes to
                                // resultSuccess.
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                                    getView().toLogin(loginResponse.getMsg());

                                } else {

                                    getView().resultSuccess(loginResponse);

                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()) {
                                // Loading is hidden on failure as well, matching the success path.
                                getView().hideLoading();
                                getView().resultFail();
                            }
                        }
                    });
        }
    }
}
