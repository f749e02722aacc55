/*
 * Callback contract extending BaseView: success receives a PartsListResult, and fail carries no
 * data.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.PartsListResult;

public interface PartsListView extends BaseView {
    void  success(PartsListResult commonResult);
    void fail();
}
