package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;

/**
 * Takes a product code typed by the user and returns it to the calling screen. The back button
 * closes without a result. The confirm button trims the input and rejects it when empty, otherwise
 * it sends it back under the "edit_product_sn" extra with result code 1119.
 */
public class EditTextActivity extends BaseActivity {
    @BindView(R.id.et_text)
    EditText etText;

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_edit_text;
    }


    @OnClick({R.id.iv_back, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_sure:
                saveProductSN();
                break;
        }
    }
    //保存产品sn
    private void saveProductSN() {
        // Trimming means input made only of spaces counts as empty and is rejected.
        String productSN = etText.getText().toString().trim();
        if(TextUtils.isEmpty(productSN)){
            showToast("请先输入产品编码");
        }else{
            // The code is put on this activity's own launch intent, which is then returned as the
            // result data.
            Intent intent = getIntent();
            intent.putExtra("edit_product_sn",productSN);
            // The caller tells this reply apart by result code 1119.
            setResult(1119,intent);
            finish();
        }
    }
}
