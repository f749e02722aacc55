/*
 * Two success/failure callback pairs, both carrying a LoginResult on success, the second pair
 * prefixed send.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.LoginResult;

public interface ForgetPwdView extends BaseView {
    void success(LoginResult result);
    void fail();
    void sendSuccess(LoginResult result);
    void sendFail();
}
