package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.PostPhotoResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.PostPhotoView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

public class PostPhotoPresenter extends BasePresenter<PostPhotoView> {

    /**
     * Uploads photo parts, showing a loading indicator while the request runs.
     */
    public void getData(List<MultipartBody.Part> parts) {

        if (isViewAttached()) {

            // Loading is shown only when a view is attached, and before the request starts.
            getView().showLoading();

            String tokenStr = (String) SPUtils.get(KKLApplication.getContext(), "token", "");

            HashMap<String, String> headers = new HashMap<>();

            // The header is built from the saved token. With none saved, only "KKLAPP " is sent.
            headers.put("Authorization", "KKLAPP " + tokenStr);


            Flowable<PostPhotoResult> flowable = ApiManager.getApiManager().getApiService().postPhotoNew(headers, parts);
            // The upload runs on a new thread, and the callbacks return to the main thread for the
            // view.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<PostPhotoResult, PostPhotoResult>() {
                        @Override
                        public PostPhotoResult apply(PostPhotoResult newsResult) throws Exception {

                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<PostPhotoResult>() {
                        @Override
                        public void onSuccess(PostPhotoResult loginResponse) {
                            // The view may be gone by the time the reply arrives, so it is checked
                            // again.
                            if (isViewAttached()) {

                                // Loading is hidden before branching, so both the toLogin and the
                                // success path see it dismissed.
                                getView().hideLoading();

                                // Only codes 20003 and 1 lead to toLogin.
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

                                getView().hideLoading();
                                getView().fail();
                            }
                        }
                    });
        }
    }
}
