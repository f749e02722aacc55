/*
 * Loads order data for the signed-in user into an ObjectView through two requests, getHistoryOrder
 * and getGrad. Both return HistoryBean, and apart from the endpoint the two methods are the same.
 * The saved token goes into a "KKLAPP " Authorization header, the call runs on a new thread and
 * the result is handled on the main thread. Codes 20003 and 1 go to toLogin and any other code
 * goes to onSuccess. Request errors are logged at verbose level under the tag "response" before
 * onFail.
 */
package com.zaldatia.kkl.presenter;

import android.util.Log;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.HistoryBean;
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

public class HistoryOrderPresenter extends BasePresenter<ObjectView> {


    /**
     * When no view is attached the method returns at once, and no request is made.
     */
    public void getData(RequestBody params) {
        //如果用户view存在
        if(isViewAttached()){
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            head.put("Authorization","KKLAPP "+ token);
            // The header and params go unchanged to getHistoryOrder.
            Flowable<HistoryBean> observable = ApiManager.getApiManager().getApiService().getHistoryOrder(head,params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<HistoryBean, HistoryBean>() {
                        @Override
                        public HistoryBean apply(HistoryBean newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<HistoryBean>() {
                        @Override
                        public void onSuccess(HistoryBean loginResponse) {

                            if(isViewAttached()){
                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    // For code 20003 or 1, only toLogin is called.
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
                                // String.valueOf turns a null message into the text "null", so
                                // Log.v always gets a non-null string.
                                Log.v("response",String.valueOf(t.getMessage()));
                                getView().onFail();
                            }
                        }
                    });
        }
    }

    /**
     * The same flow as getData, but aimed at the getGrad endpoint.
     */
    public void getGrad(RequestBody params) {
        //如果用户view存在
        if(isViewAttached()){
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            head.put("Authorization","KKLAPP "+ token);
            // getGrad returns the same HistoryBean type, so the view receives it through the same
            // onSuccess.
            Flowable<HistoryBean> observable = ApiManager.getApiManager().getApiService().getGrad(head,params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<HistoryBean, HistoryBean>() {
                        @Override
                        public HistoryBean apply(HistoryBean newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<HistoryBean>() {
                        @Override
                        public void onSuccess(HistoryBean loginResponse) {

                            if(isViewAttached()){
                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    getView().toLogin(loginResponse.getMsg());
                                }else{
                                    // Like getData, this runs only when the code is neither 20003
                                    // nor 1.
                                    getView().onSuccess(loginResponse);
                                }


                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                // The error is logged the same way as in getData before the view
                                // is told.
                                Log.v("response",String.valueOf(t.getMessage()));
                                getView().onFail();
                            }
                        }
                    });
        }
    }

}
