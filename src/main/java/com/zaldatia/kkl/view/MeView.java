/*
 * Callback pair delivering a UserInfoAll on success, or a bare failure.
 */
package com.zaldatia.kkl.view;

import com.zaldatia.kkl.base.BaseView;
import com.zaldatia.kkl.model.UserInfoAll;

public interface MeView extends BaseView {
    void fail();
    void success(UserInfoAll result);
}
