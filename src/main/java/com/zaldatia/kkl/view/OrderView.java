/*
 * Callback contract extending BaseView: success receives an OrderResult, and fail carries nothing.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.OrderResult;

public interface OrderView extends BaseView {
    void success(OrderResult orderResult);
    void fail();
}
