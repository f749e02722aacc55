/*
 * Loads the order list for a TakingOrderView. getData sends only an Authorization header built
 * from the saved token, with no request body, and subscribes on a new background thread. The
 * result arrives on the Android main thread. If the view is still attached, the result goes to
 * toLogin, success or fail. No loading indicator is used.
 */
package com.zaldatia.kkl.presenter;

import com.zaldatia.kkl.KKLApplication;
import com.zaldatia.kkl.base.BasePresenter;
import com.zaldatia.kkl.model.TakingOrderResult;
import com.zaldatia.kkl.net.ApiManager;
import com.zaldatia.kkl.net.ApiSubscriberCallBack;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.TakingOrderView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class TakingOrderListPresenter extends BasePresenter<TakingOrderView> {

    /**
     * isFirst is captured by both anonymous callbacks; it may do so because it is never
     * reassigned.
     */
    public void getData(boolean isFirst) {
        if (isViewAttached()) {
            String token = (String) SPUtils.get(KKLApplication.getContext(), "token", "");
            HashMap<String, String> params = new HashMap<>();
            // The token is prefixed with "KKLAPP ", so token abc gives "KKLAPP abc".
            params.put("Authorization", "KKLAPP " + token);
            // This endpoint takes only the header map, unlike the body-carrying requests.
            Flowable<TakingOrderResult> flowable = ApiManager.getApiManager().getApiService().getTakingOrder(params);

            // The request runs on a fresh thread and the map step returns each result as is.
            flowable.subscribeOn(Schedulers.newThread()).map(new Function<TakingOrderResult, TakingOrderResult>() {
                @Override
                public TakingOrderResult apply(TakingOrderResult newsResult) throws Exception {
                    return newsResult;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriberCallBack<TakingOrderResult>() {
                @Override
                public void onSuccess(TakingOrderResult loginResponse) {
                    // The attachment check is repeated because the view may have gone away during
                    // the request.
                    if (isViewAttached()) {
                        if (isFirst) {}
                        // Codes 20003 and 1 send the user to login with the server message; every
                        // other code is handed to success.
                        if (loginResponse.getCode() == 20003 || loginResponse.getCode() == 1) {

                            getView().toLogin(loginResponse.getMsg());
                        } else {//success
                            getView().success(loginResponse);

                        }
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    // Failures reach the view only while it is attached.
                    if (isViewAttached()) {
                        if (isFirst) {}
                        getView().fail();
                    }
                }
            });

        }
    }
}
