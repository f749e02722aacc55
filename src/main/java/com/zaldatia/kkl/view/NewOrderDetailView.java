/*
 * Callback pair delivering a NewOrderDetailResult on success, or a bare failure.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.NewOrderDetailResult;

/**
 * 新的详情接口
 */
public interface NewOrderDetailView extends BaseView {
    void success(NewOrderDetailResult result);
    void fail();
}
