/*
 * Callback pair delivering a LoginResult on success, or a bare failure.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.LoginResult;

public interface LoginView extends BaseView {
    void success(LoginResult result);
    void fail();
}
