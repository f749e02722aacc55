/*
 * Sends order-handling requests for the signed-in user to the backend and reports each outcome to
 * a CommonView. Every method follows one path: if a view is attached, read the saved token, put it
 * in an Authorization header with the "KKLAPP " prefix, and get a Flowable<CommonResult> from the
 * shared ApiManager service. The call runs on a new thread and its result is delivered on the
 * Android main thread. Result codes 20003 and 1 send the view to login, and request errors reach
 * the view as requestFail. Every method except callUser shows a loading state before the call and
 * hides it in both callbacks.
 */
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
import okhttp3.RequestBody;

/**
 * The view comes from BasePresenter<CommonView>, and isViewAttached and getView are inherited from
 * it. The class has no fields of its own, so separate calls share only the stored token and the
 * attached view. Each call makes its own request, so two quick calls give two requests and two
 * sets of callbacks.
 */
public class FinishOrderPresenter extends BasePresenter<CommonView> {

    /**
     * Sends params to finishOrder. When no view is attached the method returns at once, and no
     * request is made.
     */
    public void getData(RequestBody params) {
        //如果用户view存在
        if(isViewAttached()){
            //访问ViewI中的showLoading
            getView().showLoading();
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            // A new header map is built on every call, and the token is read again each time. A
            // token saved after this presenter was created is therefore still used.
            head.put("Authorization","KKLAPP "+ token);


            // finishOrder takes the header map and the body as given. The presenter does not
            // inspect or change params.
            Flowable<CommonResult> observable = ApiManager.getApiManager().getApiService().finishOrder(head,params);
            // Schedulers.newThread() starts a fresh thread for each request, which keeps network
            // work off the main thread. observeOn(AndroidSchedulers.mainThread()) below moves the
            // callbacks back to the main thread, so they may touch views.
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<CommonResult,CommonResult>() {
                        // This map step is the same in every method of this presenter.
                        @Override
                        public CommonResult apply(CommonResult newsResult) throws Exception {
                            // Returns the result as received, so the map step changes neither the
                            // type nor the value.
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<CommonResult>() {
                        // Runs on the main thread because of observeOn.
                        @Override
                        public void onSuccess(CommonResult loginResponse) {

                            // The view may have been detached while the request was running, so
                            // attachment is checked again before any view call.
                            if(isViewAttached()){
                                // Loading is hidden before the code check, so it is cleared
                                // whatever code comes back.
                                getView().hideLoading();
                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    // For code 20003 or 1, the view is told to go to login and is
                                    // given the server's message.
                                    getView().toLogin(loginResponse.getMsg());

                                }
                                // There is no else around this call, so requestSuccess runs for
                                // every code. For 20003 or 1 the view gets toLogin and then
                                // requestSuccess with the same result.
                                getView().requestSuccess(loginResponse);

                            }
                        }

                        // Handles errors from the request pipeline rather than server result
                        // codes.
                        @Override
                        public void onFailure(Throwable t) {

                            // Checked again for the same reason as in onSuccess.
                            if(isViewAttached()){
                                getView().hideLoading();
                                // The Throwable is not passed on, so the view learns only that the
                                // request failed.
                                getView().requestFail();
                            }
                        }
                    });
        }
    }


    /**
     * Same flow as getData, but it uses the confirmDoor endpoint.
     */
    public void confirmDoor(RequestBody params) {
        //如果用户view存在
        if(isViewAttached()){
            //访问ViewI中的showLoading
            getView().showLoading();
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            head.put("Authorization","KKLAPP "+ token);


            // Passes the header and params unchanged to confirmDoor.
            Flowable<CommonResult> observable = ApiManager.getApiManager().getApiService().confirmDoor(head,params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<CommonResult,CommonResult>() {
                        @Override
                        public CommonResult apply(CommonResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult loginResponse) {

                            if(isViewAttached()){
                                getView().hideLoading();
                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    getView().toLogin(loginResponse.getMsg());

                                }
                                // As in getData, this call has no else, so codes 20003 and 1 reach
                                // both toLogin and requestSuccess.
                                getView().requestSuccess(loginResponse);

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                getView().hideLoading();
                                // The loading state is cleared before requestFail, the same order
                                // as in the success path.
                                getView().requestFail();
                            }
                        }
                    });
        }
    }

    /**
     * 提交数据
     */
    public void savaReturn(List<MultipartBody.Part> params) {
        //如果用户view存在
        if(isViewAttached()){
            //访问ViewI中的showLoading
            getView().showLoading();
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            // The header is built the same way as for the request-body methods, even though the
            // payload here is a list of multipart parts.
            head.put("Authorization","KKLAPP "+ token);


            // The list of MultipartBody.Part is passed unchanged to saveReturn. The presenter does
            // not check whether the list is empty or null.
            Flowable<CommonResult> observable = ApiManager.getApiManager().getApiService().saveReturn(head,params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<CommonResult,CommonResult>() {
                        @Override
                        public CommonResult apply(CommonResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult loginResponse) {

                            if(isViewAttached()){
                                getView().hideLoading();
                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    getView().toLogin(loginResponse.getMsg());

                                }
                                // requestSuccess runs for every code here as well, including after
                                // toLogin for 20003 or 1.
                                getView().requestSuccess(loginResponse);

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                getView().hideLoading();
                                getView().requestFail();
                            }
                        }
                    });
        }
    }

    /**
     * 抢单
     */
    public void takingOrder(RequestBody params) {
        //如果用户view存在
        if(isViewAttached()){
            //访问ViewI中的showLoading
            getView().showLoading();
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            head.put("Authorization","KKLAPP "+ token);


            // Sends params to takingOrder with the same token header.
            Flowable<CommonResult> observable = ApiManager.getApiManager().getApiService().takingOrder(head,params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<CommonResult,CommonResult>() {
                        @Override
                        public CommonResult apply(CommonResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult loginResponse) {

                            if(isViewAttached()){
                                getView().hideLoading();
                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    // Here the else makes toLogin and requestSuccess exclusive,
                                    // unlike getData, confirmDoor and savaReturn.
                                    getView().toLogin(loginResponse.getMsg());
                                }else{
                                    // Reached only for codes other than 20003 and 1.
                                    getView().requestSuccess(loginResponse);
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                getView().hideLoading();
                                getView().requestFail();
                            }
                        }
                    });
        }
    }

    /**
     * 上传ChannelId
     */
    public void uploadChannelId(RequestBody params) {
        //如果用户view存在
        if(isViewAttached()){
            //访问ViewI中的showLoading
            getView().showLoading();
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            head.put("Authorization","KKLAPP "+ token);


            // The public method is uploadChannelId, but the endpoint it calls is uploadPush.
            Flowable<CommonResult> observable = ApiManager.getApiManager().getApiService().uploadPush(head,params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<CommonResult,CommonResult>() {
                        @Override
                        public CommonResult apply(CommonResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult loginResponse) {

                            if(isViewAttached()){
                                getView().hideLoading();
                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    getView().toLogin(loginResponse.getMsg());
                                }else{
                                    // As in takingOrder, this runs only when the code is neither
                                    // 20003 nor 1.
                                    getView().requestSuccess(loginResponse);
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                getView().hideLoading();
                                getView().requestFail();
                            }
                        }
                    });
        }
    }

    /**
     * 呼叫用户
     */
    public void callUser(RequestBody params) {
        //如果用户view存在
        if(isViewAttached()){
            //获取Token
            String token=(String)SPUtils.get(KKLApplication.getContext(), "token", "");
            //准备参数
            HashMap<String,String> head = new HashMap<>();
            head.put("Authorization","KKLAPP "+ token);


            // showLoading is not called before this request, and neither callback calls
            // hideLoading, so the view shows no loading state for callUser.
            Flowable<CommonResult> observable = ApiManager.getApiManager().getApiService().callUser(head,params);
            observable.subscribeOn(Schedulers.newThread())
                    .map(new Function<CommonResult,CommonResult>() {
                        @Override
                        public CommonResult apply(CommonResult newsResult) throws Exception {
                            return newsResult;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriberCallBack<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult loginResponse) {

                            // There is no hideLoading here, to match the missing showLoading.
                            if(isViewAttached()){

                                //判断公用检测Token的错误代码
                                if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {
                                    getView().toLogin(loginResponse.getMsg());
                                }else{
                                    getView().requestSuccess(loginResponse);
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if(isViewAttached()){
                                // Only requestFail is sent, with no loading state to clear.
                                getView().requestFail();
                            }
                        }
                    });
        }
    }
}
