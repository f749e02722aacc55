/*
 * Callback pair delivering an EngineerResult on success, or a bare failure signal.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.EngineerResult;

/**
 * 服务工程师接口
 */
public interface EngineerView extends BaseView{
    void success(EngineerResult result);
    void fail();
}
