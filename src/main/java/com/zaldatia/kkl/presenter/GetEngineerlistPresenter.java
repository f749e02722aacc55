/*
 * Fetches engineer lists for the signed-in user and hands them to an EngineerView. Both methods
 * put the saved token into a "KKLAPP " Authorization header, run the call on a new thread and
 * deliver the result on the main thread; neither shows or hides loading. getData sends the view to
 * login on codes 20003 and 1. getPlan passes every result to success without checking the code.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.EngineerResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.EngineerView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.RequestBody;

public class GetEngineerlistPresenter extends BasePresenter<EngineerView> {

    /**
     * Takes no parameters: the request carries only the header.
     */
    public void getData() {
        //如果用户view存在
        if(isViewAttached()){
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            head.put("Authorization","KKLAPP "+ token);
            // getEngineerList receives only the header map.
            Flowable<EngineerResult> observable = ApiManager.getApiManager().getApiService().getEngineerList(head);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<EngineerResult, EngineerResult>() {
                        @Override
                        public EngineerResult apply(EngineerResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<EngineerResult>() {
                        @Override
                        public void onSuccess(EngineerResult loginResponse) {

                            if(isViewAttached()){
                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    // For code 20003 or 1, only toLogin is called, with the server
                                    // message.
                                    getView().toLogin(loginResponse.getMsg());

                                }
                                else{
                                    // Because of the else, success is reached only for codes other
                                    // than 20003 and 1.
                                    getView().success(loginResponse);
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                // The error is not passed to the view.
                                getView().fail();
                            }
                        }
                    });
        }
    }

    /**
     * Unlike getData, this method sends a body and does not check result codes.
     */
    public void getPlan(RequestBody params) {
        //如果用户view存在
        if(isViewAttached()){
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            head.put("Authorization","KKLAPP "+ token);
            // The header and params go unchanged to getPlanEngineer.
            Flowable<EngineerResult> observable = ApiManager.getApiManager().getApiService().getPlanEngineer(head,params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<EngineerResult, EngineerResult>() {
                        @Override
                        public EngineerResult apply(EngineerResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<EngineerResult>() {
                        @Override
                        public void onSuccess(EngineerResult loginResponse) {

                            if(isViewAttached()){
                                // There is no code check here, so a result with code 20003 or 1
                                // still goes to success, and the view has to handle it.
                                getView().success(loginResponse);

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                getView().fail();
                            }
                        }
                    });
        }
    }
}
