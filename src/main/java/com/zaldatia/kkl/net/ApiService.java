/*
 * Retrofit interface for the backend: each method POSTs to a path relative to the base URL and
 * returns an RxJava Flowable, so no request goes out until something subscribes. Callers build the
 * RequestBody themselves. Apart from login, sendCode and resetPwd, every method takes a header map
 * that is sent as request headers. getTakingOrder, getEngineerList and getBalance send those
 * headers with no body, and the @Multipart methods send a list of parts instead of a body.
 */
package com.zaldatia.kkl.net;

import com.zaldatia.kkl.model.ApplyListResult;
import com.zaldatia.kkl.model.BalanceResult;
import com.zaldatia.kkl.model.CheckUpdateResult;
import com.zaldatia.kkl.model.CommonResult;
import com.zaldatia.kkl.model.EngineerResult;
import com.zaldatia.kkl.model.ExceptionResult;
import com.zaldatia.kkl.model.FlowResult;
import com.zaldatia.kkl.model.HistoryBean;
import com.zaldatia.kkl.model.LoginResult;
import com.zaldatia.kkl.model.NetInfoResult;
import com.zaldatia.kkl.model.NewOrderDetailResult;
import com.zaldatia.kkl.model.OrderDetailResult;
import com.zaldatia.kkl.model.OrderLogResult;
import com.zaldatia.kkl.model.OrderResult;
import com.zaldatia.kkl.model.PartsListResult;
import com.zaldatia.kkl.model.PostPhotoResult;
import com.zaldatia.kkl.model.ReturnDetailResult;
import com.zaldatia.kkl.model.ServiceOrderInfoResult;
import com.zaldatia.kkl.model.TakingOrderResult;
import com.zaldatia.kkl.model.UploadPicResult;
import com.zaldatia.kkl.model.UserInfoAll;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Result types are shared between calls: CommonResult is returned by many of them, and
 * LoginResult, EngineerResult, HistoryBean and FlowResult each back two or more methods, so
 * changing one of these models changes the parsing of all of those calls.
 */
public interface ApiService {

    /**
     * Takes no header map; the request carries only the body the caller built.
     */
    @POST("api/security/login")
    Flowable<LoginResult> login(@Body RequestBody body);

    /**
     * Returns LoginResult, so the verification-code response is parsed with the login model.
     */
    @POST("api/common/getVerifyCode")
    Flowable<LoginResult> sendCode(@Body RequestBody body);

    /**
     * Also sends no headers and is parsed as LoginResult, like the two calls above.
     */
    @POST("api/security/resetPassword")
    Flowable<LoginResult> resetPwd(@Body RequestBody body);

    //上传推送信息
    @POST("api/common/uploadPushInfo")
    Flowable<CommonResult> uploadPush(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //更新
    @POST("api/common/checkUpdate")
    Flowable<CheckUpdateResult> checkUpdate(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //接单列表
    @POST("api/order/grabList")
    Flowable<TakingOrderResult> getTakingOrder(@HeaderMap Map<String,String> headers);

    //接单
    @POST("api/order/grab")
    Flowable<CommonResult> takingOrder(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //选项列表查询
    @POST("api/md/getOptionList")
    Flowable<ExceptionResult> getOptionList(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //异常接口
    @POST("api/order/setAbnormal")
    Flowable<CommonResult> setException(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //停滞接口
    @POST("api/order/setPengding")
    Flowable<CommonResult> setStop(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //保存序列号
    @POST("api/order/saveProductSN")
    Flowable<CommonResult> savaProductSN(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //派单
    @POST("api/order/servicePlan")
    Flowable<CommonResult> setPaidan(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //查询派单人员列表
    @POST("api/security/getPlanEngineerList")
    Flowable<EngineerResult> getPlanEngineer(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    /**
     * Returns the UserInfoAll model and needs both headers and a body.
     */
    @POST("api/security/getUserInfo")
    Flowable<UserInfoAll> getUserInfo(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //查询列表
    @POST("api/order/list")
    Flowable<OrderResult> getOrderList(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //查询订单详情
    @POST("api/order/detailNew")
    Flowable<NewOrderDetailResult> getNewOrderDetail(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    /**
     * Posts to api/order/detail and returns OrderDetailResult, a different model from the one
     * getNewOrderDetail returns, so the two calls are not interchangeable.
     */
    @POST("api/order/detail")
    Flowable<OrderDetailResult> getOrderDetail(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //查询服务点订单详情
    @POST("api/order/servicePointOrderInfo")
    Flowable<ServiceOrderInfoResult> getServiceOrderInfo(@HeaderMap Map<String,String> headers, @Body RequestBody body);


    //设置上门时间
    @POST("api/order/setAppointmentDate")
    Flowable<CommonResult> setAppointmentDate(@HeaderMap Map<String,String> headers, @Body RequestBody body);


    /**
     * Each MultipartBody.Part is built by the caller and becomes one part of the form. The
     * response is parsed as PostPhotoResult, not the UploadPicResult of uploadFinishPic below.
     */
    @Multipart
    @POST("api/order/uploadFinishPicNew")
    Flowable<PostPhotoResult> postPhotoNew(@HeaderMap Map<String,String> headers, @Part List<MultipartBody.Part> files);


    /**
     * Same multipart shape as postPhotoNew, but it posts to uploadFinishPic and parses
     * UploadPicResult.
     */
    @Multipart
    @POST("api/order/uploadFinishPic")
    Flowable<UploadPicResult> uploadFinishPic(@HeaderMap Map<String,String> headers, @Part List<MultipartBody.Part> files);


    //finish
    @POST("api/order/appClose")
    Flowable<CommonResult> finishOrder(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //确认上门
    @POST("api/order/confirmDoor")
    Flowable<CommonResult> confirmDoor(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //获取物料
    @POST("api/product/getProductMaterialList")
    Flowable<PartsListResult> getPartsList(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //保存物料
    @Multipart
    @POST("api/order/accessory/save")
    Flowable<CommonResult> partsApply(@HeaderMap Map<String,String> headers, @Part List<MultipartBody.Part> files);

    //查询物料申请结果
    @POST("api/order/accessory/list")
    Flowable<ApplyListResult> getApplyParts(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //删除物料申请
    @POST("api/order/accessory/delete")
    Flowable<CommonResult> deleteApplyParts(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //退料
    @Multipart
    @POST("api/order/accessory/saveReturn")
    Flowable<CommonResult> saveReturn(@HeaderMap Map<String,String> headers, @Part List<MultipartBody.Part> files);
    //退料详情
    @POST("api/order/accessory/returnDetail")
    Flowable<ReturnDetailResult> getReturnDetail(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    /**
     * Posts a body to deleteFinishPic and returns CommonResult, like the two clearing calls that
     * follow.
     */
    @POST("api/order/deleteFinishPic")
    Flowable<CommonResult> deleteImage(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //清空完工照片
    @POST("api/order/clearFinishPics")
    Flowable<CommonResult> clearFinishPic(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    /**
     * The method is named clearFinishPicNew but its path is deleteFinishPicNew, so match it to the
     * server by path.
     */
    @POST("api/order/deleteFinishPicNew")
    Flowable<CommonResult> clearFinishPicNew(@HeaderMap Map<String,String> headers, @Body RequestBody body);


    /**
     * HistoryBean is also the result type of getGrad, so a field change there affects the parsing
     * of both calls.
     */
    @POST("api/order/history")
    Flowable<HistoryBean> getHistoryOrder(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //执行信息
    @POST("api/order/statusLogs")
    Flowable<OrderLogResult> getOrderLogs(@HeaderMap Map<String,String> headers, @Body RequestBody body);
    //服务人员列表
    @POST("api/security/getEngineerList")
    Flowable<EngineerResult> getEngineerList(@HeaderMap Map<String,String> headers);

    //呼叫用户
    @POST("api/order/callUser")
    Flowable<CommonResult> callUser(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //网点基本信息
    @POST("api/security/getServicePointInfo")
    Flowable<NetInfoResult> getServicePointInfo(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //运营评分页面
    @POST("api/order/gradingList")
    Flowable<HistoryBean> getGrad(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //获取余额
    @POST("api/fi/getServicePointBalance")
    Flowable<BalanceResult> getBalance(@HeaderMap Map<String,String> headers);

    //获取现金流水
    @POST("api/fi/getServicePointCurrencyList")
    Flowable<FlowResult> getCurrencyList(@HeaderMap Map<String,String> headers, @Body RequestBody body);

    //获取服务点待结算金额及流水
    @POST("api/fi/getServicePointCurrencyDetail")
    Flowable<FlowResult> getCurrencyListNew(@HeaderMap Map<String,String> headers, @Body RequestBody body);
}
