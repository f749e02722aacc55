/*
 * Displays the about-us layout and closes when the back icon is tapped; the login callback
 * required by BaseActivity is left empty, so a login request is ignored here.
 */
package com.zaldatia.kkl.ui.activity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;

public class AboutUsActivity extends BaseActivity{
    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    public void toLogin(String msg) {

    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
