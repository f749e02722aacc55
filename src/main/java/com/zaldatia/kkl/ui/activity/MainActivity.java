/*
 * Hosts the app's bottom-tab screen and checks for a new version at start. initView binds the
 * views, attaches CheckUpdatePresenter and builds a FragmentTabHost whose titles, icons and
 * fragments come from TabDb's parallel arrays. initData then posts the installed version name for
 * an update check. onTabChanged recolours every tab footer and switches between the normal and
 * highlighted icons. It also clears the first tab's pending count, stored under "takingCount". A
 * successful check with data opens a dialog showing the update log, and its confirm button starts
 * UpdateManager's download dialog.
 */
package com.zaldatia.kkl.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.model.CheckUpdateResult;
import com.zaldatia.kkl.model.TabDb;
import com.zaldatia.kkl.net.UpdateManager;
import com.zaldatia.kkl.presenter.CheckUpdatePresenter;
import com.zaldatia.kkl.utils.ApkUtils;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.CommonDialog;
import com.zaldatia.kkl.view.ObjectView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ObjectView,TabHost.OnTabChangeListener{


    @BindView(R.id.id_layout_fl_tab_content)
    FrameLayout idLayoutFlTabContent;
    @BindView(R.id.id_f_tabhost)
    FragmentTabHost idFTabhost;
    /**
     * Guards the badge reset in onTabChanged; it is cleared in initUi before the tabs are built.
     */
    private boolean isFirst;
    private CheckUpdatePresenter checkUpdatePresenter;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        checkUpdatePresenter = new CheckUpdatePresenter();
        checkUpdatePresenter.attachView(this);
        initUi();
    }

    private void initUi() {
        // setup() must run before any addTab call, and the id names the frame that holds the tab
        // fragments.
        idFTabhost.setup(getApplicationContext(), getSupportFragmentManager(),
                R.id.id_layout_fl_tab_content);
        //隐藏默认下划线
        idFTabhost.getTabWidget().setDividerDrawable(null);
        //监听事件
        idFTabhost.setOnTabChangedListener(this);

        // Reset before initTab, so that tab-change callbacks fired while the tabs are added start
        // from a known state.
        isFirst=false;
        initTab();
        initData();
    }

    private void initData() {
        // The installed version name is sent with phoneType 1, so the server can decide whether an
        // update exists.
        String verName = ApkUtils.getVerName(getApplicationContext());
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


    public void initTab() {
        // TabDb's text, image and fragment arrays are read with the same index, so they must be
        // the same length and in the same order.
        String[] tabs = TabDb.getTabsTxt();
        // initTab is public, and clearing first means a second call rebuilds the tabs instead of
        // appending duplicates.
        idFTabhost.clearAllTabs();
        // The stored value is unboxed as an Integer, with 0 when it is absent.
        int takingCount = (Integer) SPUtils.get(getApplicationContext(), "takingCount", 0);

        for (int i = 0; i < tabs.length; i++) {
            TabHost.TabSpec tabSpec = idFTabhost.newTabSpec(TabDb.getTabsTxt()[i]);
            // Each tab gets its own inflated footer view, so its badge, title and icon can be
            // changed on their own.
            View view = LayoutInflater.from(this).inflate(R.layout.tab_foot, null);
            TextView tv_count = view.findViewById(R.id.tv_msg_count);
            TextView title = view.findViewById(R.id.foot_tv);
            title.setText(TabDb.getTabsTxt()[i]);
            ImageView image = (ImageView) view.findViewById(R.id.foot_iv);
            image.setImageResource(TabDb.getTabsImg()[i]);

            // Only the first tab shows a badge, and only when the count is non-zero; for example,
            // a count of 5 shows "5". Otherwise the badge keeps its layout visibility.
            if (i==0&&takingCount!=0){
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(""+takingCount);
            }
            tabSpec.setIndicator(view);
            idFTabhost.addTab(tabSpec, TabDb.getFramgent()[i], null);
            // This runs on every pass of the loop; its target is the tab tagged with the second
            // title.
            idFTabhost.setCurrentTabByTag(tabs[1]);
        }
    }
    @Override
    protected int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void onTabChanged(String s) {
        TabWidget tabw=idFTabhost.getTabWidget();
        // Every footer is visited, so exactly one tab carries the selected colour and icon after
        // each change.
        for(int i=0;i<tabw.getChildCount();i++){
            View v=tabw.getChildAt(i);
            TextView tv= (TextView) v.findViewById(R.id.foot_tv);
            ImageView iv= (ImageView) v.findViewById(R.id.foot_iv);
            TextView tv_count= v.findViewById(R.id.tv_msg_count);
            // isFirst is checked inside the per-child loop. Once it is set, any later pass in
            // which tab 0 is current hides that footer's badge and stores 0 for takingCount.
            if(idFTabhost.getCurrentTab()==0){
                if (isFirst){
                    tv_count.setVisibility(View.GONE);
                    SPUtils.put(MainActivity.this,"takingCount",0);
                }
                isFirst = true;
            }
            // The current tab uses tab_select with its highlighted icon from getTabsImgLight; the
            // others revert to tab_nos and getTabsImg.
            if(i==idFTabhost.getCurrentTab()){
                tv.setTextColor(getResources().getColor(R.color.tab_select));
                iv.setImageResource(TabDb.getTabsImgLight()[i]);
            }else{
                tv.setTextColor(getResources().getColor(R.color.tab_nos));
                iv.setImageResource(TabDb.getTabsImg()[i]);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkUpdatePresenter.detachView();
    }

    @Override
    public void toLogin(String msg) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onSuccess(Object object) {
        final CheckUpdateResult bean = (CheckUpdateResult) object;
        if (bean != null && bean.getCode() == 0&&bean.getData()!=null) {
            // The dialog body is the server's update log, and the title adds the new version
            // string.
            CommonDialog dialog = new CommonDialog(MainActivity.this, R.style.dialog, bean.getData().getUpdateLog(), new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        dialog.dismiss();
                        // Confirming hands the update URL to UpdateManager, which shows its own
                        // download dialog; cancelling only dismisses.
                        UpdateManager updateManager = new UpdateManager(MainActivity.this.getContext(), bean.getData().getUpdateURL());
                        updateManager.showDownloadDialog();
                    } else {
                        dialog.dismiss();
                    }
                }
            }).setTitle("新版本提醒 "+bean.getData().getVersion());
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // As in the login screen, the dialog is 60% of the display width.
            p.width = (int) (d.getWidth() * 0.6);
            dialog.getWindow().setAttributes(p);
            dialog.show();
        }

    }

    @Override
    public void onFail() {

    }
}
