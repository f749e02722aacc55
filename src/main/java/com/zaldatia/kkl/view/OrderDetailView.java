/*
 * Callback contract extending BaseView: success receives an OrderDetailResult, and fail carries no
 * data.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.OrderDetailResult;

public interface OrderDetailView extends BaseView {
    void success(OrderDetailResult orderResult);
    void fail();
}
