/*
 * Callback pair delivering a CommonResult through requestSuccess, or signalling failure without
 * data.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.CommonResult;

/**
 * 返回通用信息model
 */
public interface CommonView extends BaseView {
    void requestSuccess(CommonResult result);
    void requestFail();
}
