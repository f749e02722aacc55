/*
 * Loads a return detail for the signed-in user into an ObjectView. The one method puts the saved
 * token into a "KKLAPP " Authorization header, runs the request on a new thread and handles the
 * result on the main thread. Codes 20003 and 1 go to toLogin; any other code goes to onSuccess;
 * request errors go to onFail. No loading state is shown or hidden.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.ReturnDetailResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.ObjectView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class GetReturnPresenter extends BasePresenter<ObjectView> {

    public void getData(RequestBody params) {

        //如果用户view存在
        if(isViewAttached()){
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            head.put("Authorization","KKLAPP "+ token);
            // The header and params go unchanged to getReturnDetail.
            Flowable<ReturnDetailResult> observable = ApiManager.getApiManager().getApiService().getReturnDetail(head,params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<ReturnDetailResult,ReturnDetailResult>() {
                        @Override
                        public ReturnDetailResult apply(ReturnDetailResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<ReturnDetailResult>() {
                        @Override
                        public void onSuccess(ReturnDetailResult loginResponse) {

                            // Checked again because the view may have detached during the request.
                            if(isViewAttached()){
                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    // For code 20003 or 1, the view is sent to login with the
                                    // server message, and onSuccess is skipped.
                                    getView().toLogin(loginResponse.getMsg());
                                }else{
                                    // Reached only for codes other than 20003 and 1.
                                    getView().onSuccess(loginResponse);
                                }


                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                // onFail gets no details of the Throwable.
                                getView().onFail();
                            }
                        }
                    });
        }

    }
}
