package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.ExceptionResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.ExceptionView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class OptionPresenter extends BasePresenter<ExceptionView> {

    /**
     * Requests the option list for ExceptionView. Without an attached view the request is never
     * sent.
     */
    public void getData(RequestBody body) {


        if (isViewAttached()) {

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // The header is built on every call, so a token saved since the last call is picked
            // up.
            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<ExceptionResult> flowable = ApiManager.getApiManager().getApiService().getOptionList(headers, body);
            // The call runs off the main thread, and the view callbacks are moved back onto it.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<ExceptionResult, ExceptionResult>() {
                        @Override
                        public ExceptionResult apply(ExceptionResult newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<ExceptionResult>() {
                        @Override
                        public void onSuccess(ExceptionResult loginResponse) {
                            // The view can detach during the request, so the callbacks check again
                            // before touching it.
                            if (isViewAttached()) {

                                // Only codes 20003 and 1 trigger toLogin. The success handler
                                // receives every other code and must cope with it.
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
