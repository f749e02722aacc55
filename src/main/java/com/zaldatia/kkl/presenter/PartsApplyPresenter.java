package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.CommonView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

public class PartsApplyPresenter extends BasePresenter<CommonView> {

    /**
     * Sends the multipart parts for a parts application, passing the list unchanged.
     */
    public void upload(List<MultipartBody.Part> parts) {

        // Without an attached view the upload is never started.
        if (isViewAttached()) {

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // The token falls back to the empty default, so the header may carry only the prefix.
            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<CommonResult> flowable = ApiManager.getApiManager().getApiService().partsApply(headers, parts);
            // The upload runs on a new thread, and the result is delivered on the main thread to
            // CommonView.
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
                            // Guards against a view that detached while the upload was running.
                            if (isViewAttached()) {

                                // Codes 20003 and 1 go to toLogin. All other codes reach
                                // requestSuccess.
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                                    getView().toLogin(loginResponse.getMsg());

                                } else {

                                    getView().requestSuccess(loginResponse);

                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()) {
                                // Failures are reported as requestFail without the Throwable.
                                getView().requestFail();
                            }
                        }
                    });
        }
    }
}
