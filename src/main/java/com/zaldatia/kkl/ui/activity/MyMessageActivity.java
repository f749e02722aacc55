/*
 * Shows the messages saved in shared preferences under the key "miMessage". The user can pull to
 * refresh, delete one message or clear all of them. initData reads the saved list and copies it
 * into the list field in reverse order. Every write path saves back to the same key, so the saved
 * copy and the screen stay in step. The adapter shares the list field itself, so each change is
 * followed by notifyDataSetChanged, and the empty view is shown once the list is empty.
 */
package com.zaldatia.kkl.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.OrderAdapter;
import com.zaldatia.kkl.base.BaseActivity;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.model.MiMessage;
import com.zaldatia.kkl.utils.SPUtils;
import com.zaldatia.kkl.view.BaseDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *消息列表
 *
 */
public class MyMessageActivity extends BaseActivity {


    /**
     * Backing list given to the adapter by reference. It holds the saved messages in the reverse
     * of their saved order, so it is always changed in place and never reassigned.
     */
    List<MiMessage> list = new ArrayList<>();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rel_empty)
    RelativeLayout relEmpty;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    private OrderAdapter orderAdapter;


    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // The adapter receives the same list instance that initData later refills, so the adapter
        // has to exist before initData runs at the end of initView.
        orderAdapter = new OrderAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        recyclerView.setAdapter(orderAdapter);
        // Pull-to-refresh only reloads from preferences. initData then ends the refresh animation
        // itself.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }
        });
        orderAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View v, Object object, int view_id) {
                // The adapter passes the tapped item's index in list as the payload object.
                final int pos = (int) object;
                BaseDialog dialog = new BaseDialog(getContext(), R.style.dialog, "确定删除这条消息吗？", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            // Removes the item from the reversed in-memory list, then reverses the
                            // rest again before saving, so the saved order is kept. Example: saved
                            // [A, B, C] shows as [C, B, A]; deleting position 0 leaves [B, A],
                            // which is saved as [A, B].
                            list.remove(pos);
                            List<MiMessage> objects = new ArrayList<>();
                            for (int i = 1; i <= list.size(); i++) {
                                objects.add(list.get(list.size() - i));
                            }
                            SPUtils.putList(getContext(), "miMessage", objects);
                            orderAdapter.notifyDataSetChanged();
                            // A delete can only shrink the list, so this branch only ever shows
                            // the empty view and never hides it.
                            if (list.size() == 0) {
                                relEmpty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
        // All messages come from one local read, so there is no further page to load.
        smartRefreshLayout.setEnableLoadmore(false);
        initData();
    }

    private void initData() {
        // Returns null when nothing has been saved yet; that case leaves list empty and shows the
        // empty view.
        List<MiMessage> miMessage = SPUtils.getList(this, "miMessage");
        list.clear();
        if (miMessage != null) {
            // Copies from last to first: i = 1 takes the final saved element, and i = size takes
            // the first.
            for (int i = 1; i <= miMessage.size(); i++) {
                list.add(miMessage.get(miMessage.size() - i));
            }
        }
        orderAdapter.notifyDataSetChanged();
        // The first call comes from initView with no refresh running, so finishRefresh is only
        // called when a pull started this load.
        if (smartRefreshLayout.isRefreshing()) {
            smartRefreshLayout.finishRefresh();
        }
        if (list.size() == 0) {
            relEmpty.setVisibility(View.VISIBLE);
        } else {
            relEmpty.setVisibility(View.GONE);
        }
    }


    @Override
    public void toLogin(String message) {
        // Opens the login screen and closes this one, so Back does not return to the message list.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_my_message;
    }


    @OnClick({R.id.iv_back, R.id.tv_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_clear:
                BaseDialog dialog = new BaseDialog(getContext(), R.style.dialog, "确认清空所有消息吗？", new BaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            list.clear();
                            // Saving the now empty list overwrites the saved messages, so a later
                            // refresh also shows nothing.
                            SPUtils.putList(getContext(), "miMessage", list);
                            orderAdapter.notifyDataSetChanged();
                            relEmpty.setVisibility(View.VISIBLE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

}
