/*
 * Uploads a list of multipart file parts to the uploadFinishPic endpoint for an UploadView. upload
 * shows a loading indicator and builds the Authorization header from the saved token. It then
 * sends the parts on a new background thread and receives the result on the Android main thread.
 * If the view is still attached, the callbacks hide the indicator and report through toLogin,
 * uploadSuccess or uploadfail. The parts are passed to the API service exactly as the caller built
 * them.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.UploadPicResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.UploadView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

public class UploadFinishPicPresenter extends BasePresenter<UploadView> {
    public void upload(List<MultipartBody.Part> partList) {
        // Without an attached view, no indicator is shown and nothing is uploaded.
        if (isViewAttached()) {
            getView().showLoading();
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            // Header value is "KKLAPP " followed by the token, such as "KKLAPP abc".
            params.put("Authorization", "KKLAPP " + token);
            Flowable<UploadPicResult> flowable = ApiManager.getApiManager().getApiService().uploadFinishPic(params, partList);

            // The upload runs off the caller's thread, the map passes results through unchanged,
            // and observeOn returns the callbacks to the main thread.
            flowable.subscribeOn(Schedulers.newThread()).map(new Function<UploadPicResult, UploadPicResult>() {
                @Override
                public UploadPicResult apply(UploadPicResult newsResult) throws Exception {
                    return newsResult;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriberCallBack<UploadPicResult>() {
                @Override
                public void onSuccess(UploadPicResult loginResponse) {
                    if (isViewAttached()) {
                        // The indicator is hidden before the code check, so both branches leave it
                        // cleared.
                        getView().hideLoading();
                        // Codes 20003 and 1 lead to toLogin with the server message; any other
                        // code counts as a completed upload.
                        if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                            getView().toLogin(loginResponse.getMsg());
                        } else {
                            getView().uploadSuccess(loginResponse);
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    if (isViewAttached()) {
                        // A failed upload also clears the indicator before uploadfail is reported.
                        getView().hideLoading();
                        getView().uploadfail();
                    }
                }
            });

        }
    }
}
