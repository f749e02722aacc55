/*
 * Callback pair delivering a NetInfoResult on success, or a bare failure.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.NetInfoResult;

/**
 * 互联接口
 */
public interface NetInfoView extends BaseView {
    void success(NetInfoResult result);
    void fail();

}
