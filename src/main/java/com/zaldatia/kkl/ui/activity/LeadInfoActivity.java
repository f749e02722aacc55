/*
 * Shows four values passed in the launching Intent, under the extras "name", "bank", "bank_sub"
 * and "account_number", in read-only text views. It makes no request and keeps no state.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;

public class LeadInfoActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_bank)
    TextView tvBank;
    @BindView(R.id.tv_bank_sub)
    TextView tvBankSub;
    @BindView(R.id.tv_number)
    TextView tvNumber;


    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Whatever the caller put under these four extra keys is shown exactly as given; nothing
        // here checks or formats the values.
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String bank = intent.getStringExtra("bank");
        String bank_sub = intent.getStringExtra("bank_sub");
        String account_number = intent.getStringExtra("account_number");

        tvName.setText(name);
        tvBank.setText(bank);
        tvBankSub.setText(bank_sub);
        tvNumber.setText(account_number);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_lead_info;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
