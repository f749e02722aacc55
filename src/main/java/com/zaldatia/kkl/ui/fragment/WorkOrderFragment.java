package com.zaldatia.kkl.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.FragmentAdapter;
import com.zaldatia.kkl.base.BaseFragment;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.view.OrderScreenPopunWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The 工单 tab: the five work-order lists (listType 10 to 50) as pager tabs, and the filter
 * panel. The lists take the filter themselves from the ScreenEvent the panel posts.
 */
public class WorkOrderFragment extends BaseFragment {

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.ll_root)
    LinearLayout ll_root;
    Unbinder unbinder;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> listTitle = new ArrayList<>();

    @Override
    public int getLayout() {
        return R.layout.fragment_work_order;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, mRootView);
        initViewPager();
    }

    private void initViewPager() {
        // The tab host detaches this fragment when another tab is shown and builds its view again
        // on return; the list fragments are made once and kept by the child fragment manager.
        if (fragments.isEmpty()) {
            fragments.add(new OrderHandleNoFragment());
            fragments.add(new OrderHandleingFragment());
            fragments.add(new OrderMeettingFragment());
            fragments.add(new OrderWaitFragment());
            fragments.add(new OrderStopFragment());
            listTitle.add("未受理");
            listTitle.add("处理中");
            listTitle.add("已预约");
            listTitle.add("待完成");
            listTitle.add("停滞");
        }
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments, listTitle));
        // All five lists stay alive, so each one receives the filter and refresh events.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.iv_shaixuan)
    public void onViewClicked() {
        OrderScreenPopunWindow screenPopunWindow = new OrderScreenPopunWindow(getActivity());
        screenPopunWindow.setOnButtonListener(new OrderScreenPopunWindow.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                // The lists reload on the ScreenEvent the panel has just posted.
            }
        });
        screenPopunWindow.showPopupWindow(ll_root);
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
    }
}
