package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.PartsListResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.PartsListView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class PartsListPresenter extends BasePresenter<PartsListView> {

    public void getData(RequestBody body) {

        if (isViewAttached()) {

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            headers.put("Authorization", "KKLAPP " + tokenStr);

            Flowable<PartsListResult> flowable = ApiManager.getApiManager().getApiService().getPartsList(headers, body);
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<PartsListResult, PartsListResult>() {
                        @Override
                        public PartsListResult apply(PartsListResult newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<PartsListResult>() {
                        @Override
                        public void onSuccess(PartsListResult loginResponse) {
                            if (isViewAttached()) {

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
