/*
 * Callback pair delivering a CommonResult through resultSuccess, or a data-less resultFail.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.CommonResult;

/**
 * 基础信息返回model
 */
public interface EasyView extends BaseView {
    void resultSuccess(CommonResult result);
    void resultFail();
}
