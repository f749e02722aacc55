/*
 * Callback pair receiving an ApplyListResult on success, or a bare failure signal.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.ApplyListResult;

/**
 * 申请配件接口
 */
public interface ApplyPartsView extends BaseView {
    void success(ApplyListResult result);
    void fail();
}
