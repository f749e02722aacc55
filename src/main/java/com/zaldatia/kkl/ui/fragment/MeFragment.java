/*
 * Builds the profile screen and its menu. initView binds the views, attaches MePresenter and
 * CheckUpdatePresenter, shows the loading view, and shows the wallet and network rows only when
 * the stored isPrimary flag is true. It then asks MePresenter for user info, which arrives in
 * success or fail through MeView. onViewClicked sends each menu row either to an activity or to a
 * confirm dialog. The version row calls checkUpdate, whose reply arrives in onSuccess and either
 * offers a download or reports that the app is current.
 */
package com.zaldatia.kkl.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseFragment;
import com.zaldatia.kkl.model.CheckUpdateResult;
import com.zaldatia.kkl.model.UserInfoAll;
import com.zaldatia.kkl.net.UpdateManager;
import com.zaldatia.kkl.presenter.CheckUpdatePresenter;
import com.zaldatia.kkl.presenter.MePresenter;
import com.zaldatia.kkl.ui.activity.AboutUsActivity;
import com.zaldatia.kkl.ui.activity.HistoryOrderActivity;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.ui.activity.MyInfoActivity;
import com.zaldatia.kkl.ui.activity.MyMessageActivity;
import com.zaldatia.kkl.ui.activity.MyWalletActivity;
import com.zaldatia.kkl.ui.activity.NetInfoActivity;
import com.zaldatia.kkl.utils.ApkUtils;
import com.zaldatia.kkl.utils.NetworkUtils;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.BaseDialog;
import com.zaldatia.kkl.view.CommonDialog;
import com.zaldatia.kkl.view.MeView;
import com.zaldatia.kkl.view.MyStatusView;
import com.zaldatia.kkl.view.ObjectView;
import com.zaldatia.kkl.view.StatusLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements MeView, ObjectView {

    Unbinder unbinder;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_finish_number)
    TextView tvFinishNumber;
    @BindView(R.id.tv_no_finish_number)
    TextView tvNoFinishNumber;
    @BindView(R.id.tv_sum_number)
    TextView tvSumNumber;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    @BindView(R.id.rel_net_info)
    RelativeLayout relNetInfo;
    @BindView(R.id.rel_my_wallet)
    RelativeLayout relMyWallet;
    @BindView(R.id.rel_user_info)
    RelativeLayout relUserInfo;
    private MePresenter mePresenter;
    /**
     * Read from shared preferences in initView, with an empty string when nothing is stored.
     */
    private String token;
    private CheckUpdatePresenter checkUpdatePresenter;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    private MyStatusView statusView;
    private StatusLayout statusLayout;
    /**
     * Set in success from the installed package, and sent by checkUpdate as the current version.
     */
    private String verName;

    @Override
    public int getLayout() {
        return R.layout.fragment_mer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, mRootView);
        mePresenter = new MePresenter();
        mePresenter.attachView(this);
        checkUpdatePresenter = new CheckUpdatePresenter();
        checkUpdatePresenter.attachView(this);

        token = (String) SPUtils.get(getActivity(), "token", "");
        statusView = MyStatusView.getInstance(getActivity(), "数据为空", new MyStatusView.onRetryClickLister() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        statusLayout = new StatusLayout.Builder()
                .setContentView(ll_content)
                .setStatusView(statusView)
                .build();
        // The loading view stays until success or fail switches the layout.
        statusLayout.showLoading();

        // The default of false hides both rows when the key has never been stored.
        Boolean isPrimary = (Boolean) SPUtils.get(getActivity(), "isPrimary", false);
        if (isPrimary) {
            relMyWallet.setVisibility(View.VISIBLE);
            relNetInfo.setVisibility(View.VISIBLE);
        } else {
            relMyWallet.setVisibility(View.GONE);
            relNetInfo.setVisibility(View.GONE);
        }

        initData();
    }

    @Override
    public void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The only field sent is type, with the value 0.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        mePresenter.getData(body);
    }

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The presenters are detached together with the view, since their callbacks write to the
        // bound views.
        mePresenter.detachView();
        checkUpdatePresenter.detachView();
    }

    @Override
    public void success(UserInfoAll bean) {
        // Content is shown for any reply. A nonzero code leaves the labels as the layout defines
        // them.
        statusLayout.showContent();
        verName = ApkUtils.getVerName(getActivity());

        if (bean.getCode() == 0) {
            tvName.setText(bean.getData().getName());
            // Concatenating with an empty string turns the count into a String. A bare int passed
            // to setText would be read as a string resource id.
            tvFinishNumber.setText("" + bean.getData().getOrderCount());
            tvNoFinishNumber.setText("" + bean.getData().getPlanCount());
            tvSumNumber.setText("" + bean.getData().getBreakCount());
            tv_phone.setText(bean.getData().getPhone());
            tvVersion.setText(verName);
        }
    }

    @Override
    public void fail() {
        statusLayout.showRetry();
    }

    @OnClick({R.id.rel_user_info, R.id.rel_my_wallet, R.id.rel_history_order, R.id.rel_manual,
            R.id.rel_net_info,R.id.rel_check_version, R.id.iv_message, R.id.rel_service_call, R.id.rel_jishu_call, R.id.btn_sure, R.id.rel_clean_cache,R.id.rel_about_us})
    public void onViewClicked(View view) {
        // A single handler serves every id listed in @OnClick and branches on the clicked view's
        // id.
        switch (view.getId()) {
            case R.id.rel_user_info:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
            case R.id.rel_my_wallet:
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
                break;
            case R.id.rel_history_order:
                startActivity(new Intent(getActivity(), HistoryOrderActivity.class));
                break;
            case R.id.rel_net_info:
                startActivity(new Intent(getActivity(), NetInfoActivity.class));
                break;
            case R.id.rel_manual:
                showToast("功能开放中");
                break;
            case R.id.rel_check_version:
                checkUpdate();
                break;
            case R.id.iv_message:
                startActivity(new Intent(getActivity(), MyMessageActivity.class));
                break;
            case R.id.rel_service_call:
                // Confirming closes the dialog and then dials the number shown. Cancelling only
                // closes it.
                new BaseDialog(getContext(),R.style.dialog, "拨打400-000-0000", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            NetworkUtils.call("400-000-0000", getActivity());
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();

                break;
            case R.id.rel_jishu_call:
                new BaseDialog(getContext(),R.style.dialog, "拨打 010-5550-0100", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            NetworkUtils.call("010-5550-0100", getActivity());
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
                break;
            case R.id.rel_about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.rel_clean_cache:
                // On confirm, the dialog closes and a success toast is shown.
                new BaseDialog(getContext(),R.style.dialog, "确认清除吗？", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            showToast("清除成功");
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
                break;
            case R.id.btn_sure://"退出登录"
                // Logout blanks the stored token and password, opens login and finishes the host,
                // so Back cannot return to the signed-in screens.
                new BaseDialog(getContext(),R.style.dialog, "确定退出登录？", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            SPUtils.put(getContext(), "token", "");
                            SPUtils.put(getContext(), "password", "");
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();

                break;
        }
    }

    /**
     * Sends phoneType 1 along with verName, the value success last stored.
     */
    private void checkUpdate() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneType", 1);
            jsonObject.put("version", verName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        checkUpdatePresenter.getData(body);
    }

    @Override
    public void onSuccess(Object object) {
        CheckUpdateResult bean = (CheckUpdateResult) object;
        // Only a non-null reply with code 0 is handled. Non-null data means a newer version
        // exists, and null data means the app is current.
        if (bean!=null&&bean.getCode() == 0) {
            if (bean.getData()!=null){
                CommonDialog dialog = new CommonDialog(getContext(),R.style.dialog,bean.getData().getUpdateLog(), new CommonDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            // The anonymous listener captures the bean, so the update URL is read
                            // when the user confirms rather than when the dialog is built.
                            UpdateManager updateManager = new UpdateManager(getContext(), bean.getData().getUpdateURL());
                            updateManager.showDownloadDialog();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).setTitle("新版本提醒 "+bean.getData().getVersion());
                WindowManager wm = getActivity().getWindowManager();
                Display d = wm.getDefaultDisplay();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // Sets the dialog width to 60% of the display width, so a 1080 px screen gives a
                // 648 px dialog.
                params.width = (int) (d.getWidth() * 0.6); // 宽度设置
                dialog.getWindow().setAttributes(params);
                dialog.show();
            }else {
                showToast("已经是最新的版本啦");
            }
        }
    }

    @Override
    public void onFail() {

    }
}
