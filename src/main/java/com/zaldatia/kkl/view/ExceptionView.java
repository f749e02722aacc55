/*
 * Callback pair delivering an ExceptionResult on success, or a bare failure.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.ExceptionResult;

public interface ExceptionView extends BaseView {
    void success(ExceptionResult result);
    void fail();
}
