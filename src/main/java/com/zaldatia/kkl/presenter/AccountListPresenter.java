/*
 * Loads data for an ObjectView from three server calls: getData and getNewData fetch a FlowResult
 * through getCurrencyList and getCurrencyListNew, and getServiceInfo fetches a
 * ServiceOrderInfoResult through getServiceOrderInfo. All three take the same path. Each reads the
 * stored token, puts it in an Authorization entry next to the RequestBody, runs the call on a new
 * thread and hands the result back on the Android main thread. A result with code 20003 or 1 goes
 * to the view's toLogin with the server message, any other result goes to onSuccess, and errors go
 * to onFail. A method sends nothing unless a view is attached when it is called.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.FlowResult;
import com.zaldatia.kkl.model.ServiceOrderInfoResult;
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

public class AccountListPresenter extends BasePresenter<ObjectView> {

    /**
     * Asks getCurrencyList for data. Each call subscribes its own callback and nothing here
     * cancels an earlier one, so two quick calls give two requests, and each can report to the
     * view.
     */
    public void getData(RequestBody requestBody) {
        if (isViewAttached()) {
            // The token is read again on every call, so a value saved after login is used by the
            // next request. The cast throws a ClassCastException if the stored value is not a
            // String, and the default given here is used when nothing is stored.
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            // The value is the fixed prefix, one space and the token. The map goes to the service
            // call along with the body.
            params.put("Authorization", "KKLAPP " + token);
            Flowable<FlowResult> flowable = ApiManager.getApiManager()
                    .getApiService().getCurrencyList(params, requestBody);
            // subscribeOn runs the request on a newly created thread. observeOn moves the
            // callbacks to the Android main thread, so they may touch the view.
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<FlowResult, FlowResult>() {
                        @Override
                        public FlowResult apply(FlowResult newsResult) throws Exception {
                            // Returns its argument unchanged, so the view gets the same object the
                            // service emitted.
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<FlowResult>() {

                        @Override
                        public void onSuccess(FlowResult loginResponse) {
                            // Checked again because the view may detach while the request is in
                            // flight. If it has detached, the result is dropped without a
                            // callback.
                            if (isViewAttached()){
                                // Code 20003 or 1 sends the user to login with the server's
                                // message in place of the data. For example, a response with code
                                // 1 never reaches onSuccess.
                                if (loginResponse.getCode() == 20003||loginResponse.getCode() == 1){
                                    getView().toLogin(loginResponse.getMsg());
                                }else {
                                    getView().onSuccess(loginResponse);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Errors from the call end here. The view gets only onFail and never
                            // sees the Throwable.
                            if (isViewAttached()){
                                getView().onFail();
                            }
                        }
                    });
        }

    }

    /**
     * Works the same way as getData, but calls getServiceOrderInfo and passes a
     * ServiceOrderInfoResult to the same view callbacks.
     */
    public void getServiceInfo(RequestBody requestBody) {
        if (isViewAttached()) {
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            params.put("Authorization", "KKLAPP " + token);
            Flowable<ServiceOrderInfoResult> flowable = ApiManager.getApiManager()
                    .getApiService().getServiceOrderInfo(params, requestBody);
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<ServiceOrderInfoResult, ServiceOrderInfoResult>() {
                        @Override
                        public ServiceOrderInfoResult apply(ServiceOrderInfoResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<ServiceOrderInfoResult>() {

                        @Override
                        public void onSuccess(ServiceOrderInfoResult loginResponse) {
                            if (isViewAttached()){
                                if (loginResponse.getCode() == 20003||loginResponse.getCode() == 1){
                                    getView().toLogin(loginResponse.getMsg());
                                }else {
                                    getView().onSuccess(loginResponse);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()){
                                getView().onFail();
                            }
                        }
                    });
        }

    }

    /**
     * Works the same way as getData, but calls getCurrencyListNew. Both methods pass a FlowResult
     * to onSuccess, so the result type does not show which call answered.
     */
    public void getNewData(RequestBody requestBody) {
        if (isViewAttached()) {
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            params.put("Authorization", "KKLAPP " + token);
            Flowable<FlowResult> flowable = ApiManager.getApiManager()
                    .getApiService().getCurrencyListNew(params, requestBody);
            flowable.subscribeOn(Schedulers.newThread())
                    .map(new Function<FlowResult, FlowResult>() {
                        @Override
                        public FlowResult apply(FlowResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<FlowResult>() {

                        @Override
                        public void onSuccess(FlowResult loginResponse) {
                            if (isViewAttached()){
                                if (loginResponse.getCode() == 20003||loginResponse.getCode() == 1){
                                    getView().toLogin(loginResponse.getMsg());
                                }else {
                                    getView().onSuccess(loginResponse);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()){
                                getView().onFail();
                            }
                        }
                    });
        }

    }

}
