/*
 * Callback contract extending BaseView: success receives an OrderLogResult, and fail carries no
 * data.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.OrderLogResult;

public interface OrderLogView extends BaseView {
    void success(OrderLogResult orderLogResult);
    void fail();
}
