/*
 * Shows the detail of one account-flow record whose fields arrive as Intent extras. initView reads
 * the extras, attaches an AccountListPresenter and builds a StatusLayout around the content, then
 * calls initData. For action type values 20, 30 and 40, initData asks the presenter for the
 * service order by its number and shows loading, and onSuccess or onFail then fills the order
 * section or shows a retry view. For any other value, initData fills the fields from the extras at
 * once and hides the order section.
 */
package com.zaldatia.kkl.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.ServiceOrderInfoResult;
import com.zaldatia.kkl.presenter.AccountListPresenter;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.ObjectView;
import com.zaldatia.kkl.view.StatusLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetail1Activity extends BaseActivity implements ObjectView{

    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_type)
    TextView tvType;

    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_beizhu)
    TextView tvBeizhu;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_service)
    TextView tvService;
    @BindView(R.id.ll_order)
    LinearLayout llOrder;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    /**
     * Filled from extras once in initView; a missing string extra gives null, and a missing number
     * gives 0.
     */
    private String beizhu,type,number;
    private long time;
    private Double price, balance;
    /**
     * Picks the display path in initData: 20, 30 or 40 fetch order details; 50 colours the price
     * differently; all other values display the extras only.
     */
    private int actionTypeValue;
    private AccountListPresenter accountListPresenter;
    private StatusLayout statusLayout;
    private MyStatusView statusView;
    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // The presenter is attached before initData runs, because initData may call
        // getServiceInfo, which reports back through onSuccess, onFail or toLogin on this view.
        accountListPresenter = new AccountListPresenter();
        accountListPresenter.attachView(this);

        Intent intent = getIntent();
        beizhu = intent.getStringExtra("beizhu");
        time = intent.getLongExtra("time",0);
        type = intent.getStringExtra("type");
        price = intent.getDoubleExtra("price", 0.00);
        balance = intent.getDoubleExtra("balance", 0.00);
        actionTypeValue = intent.getIntExtra("actionTypeValue",0);
        number = intent.getStringExtra("number");

        // A retry tap reruns initData, so a failed order lookup can be sent again with the same
        // number.
        statusView = MyStatusView.getInstance(this, "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        // The layout must exist before initData, which calls showLoading on it for the order path.
        statusLayout = new StatusLayout.Builder().setContentView(llContent)
                .setStatusView(statusView).build();
        initData();

    }

    private void initData() {
        if (actionTypeValue ==20||actionTypeValue==30||actionTypeValue==40){
            statusLayout.showLoading();
            JSONObject jsonObject = new JSONObject();
            try {
                // The request body is a single-key object, e.g. number "A1" gives
                // {"orderNo":"A1"}.
                jsonObject.put("orderNo",number);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            accountListPresenter.getServiceInfo(requestBody);
        }else {
            // Two decimals, e.g. a balance of 12.5 is shown as "12.50".
            tvBalance.setText(String.format("%.2f", balance));
            tvBeizhu.setText(beizhu);
            tvTime.setText(DateUtils.timesTampToStringOfLong(time));
            tvType.setText(type);
            tvPrice.setText(String.format("%.2f", price));
            // The price colour is set only on this path; on the order path it keeps the layout's
            // colour.
            if (actionTypeValue==50){
                tvPrice.setTextColor(getResources().getColor(R.color.shaixuan_sure_btn));
            }else {
                tvPrice.setTextColor(getResources().getColor(R.color.green));
            }
            tvNumber.setText(number);
            // Records without an order hide the address, phone, user, finish-time and service
            // rows.
            llOrder.setVisibility(View.GONE);
        }



    }

    @Override
    protected int setLayout() {
        return R.layout.activity_account_detail1;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onSuccess(Object object) {
        // The content view replaces the loading view before the code is checked, so a nonzero code
        // shows the content with its fields unfilled.
        statusLayout.showContent();

        ServiceOrderInfoResult bean = (ServiceOrderInfoResult) object;
        if (bean.getCode()==0){
            tvBalance.setText(String.format("%.2f", balance));
            tvBeizhu.setText(beizhu);
            tvTime.setText(DateUtils.timesTampToStringOfLong(time));
            tvType.setText(type);
            tvPrice.setText(String.format("%.2f", price));

            tvNumber.setText(number);
            // The order section becomes visible only after a successful lookup with code 0.
            llOrder.setVisibility(View.VISIBLE);

            tvAddress.setText(bean.getData().getServiceAddress());
            tvPhone.setText(bean.getData().getServicePhone());
            tvUserName.setText(bean.getData().getUserName());
            tvFinish.setText(DateUtils.timesTampToStringOfLong(bean.getData().getInvoiceDate()));
            StringBuffer sb = new StringBuffer();
            // Joins the services one per line as "product type qtyunit", with no space between
            // quantity and unit, e.g. product "P", type "T", qty 2, unit "m" gives "P T 2m".
            for (int i = 0; i < bean.getData().getServices().size(); i++) {
                if (i!=0){
                    sb.append("\n");
                }
                sb.append(bean.getData().getServices().get(i).getProductName());
                sb.append(" ");
                sb.append(bean.getData().getServices().get(i).getServiceTypeName());
                sb.append(" ");
                sb.append(bean.getData().getServices().get(i).getQty());
                sb.append(bean.getData().getServices().get(i).getUnit());

            }

            tvService.setText(sb.toString());
        }
    }

    @Override
    public void onFail() {
        // The retry view's button reruns initData.
        statusLayout.showRetry();

    }

    @Override
    public void toLogin(String msg) {
        // Opens the login screen and closes this one; msg is not used.
        startActivity(new Intent(this, LoginActivity.class));
        finish();

    }
}
