/*
 * View callbacks for a taking-order request: success with its result, or failure.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.TakingOrderResult;

public interface TakingOrderView extends BaseView {

    void success(TakingOrderResult result);

    void fail();
}
