/*
 * Static tables for the bottom tabs: labels, fragment classes, normal icons and highlighted icons.
 * The four arrays are parallel and each holds three entries, so index i in each refers to the same
 * tab, and adding a tab means extending all four in the same order. Each call builds and returns a
 * new array.
 */
package com.zaldatia.kkl.model;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.ui.fragment.MeFragment;
import com.zaldatia.kkl.ui.fragment.TakingOrderFragment;
import com.zaldatia.kkl.ui.fragment.WorkOrderFragment;

public class TabDb {
    public static String[] getTabsTxt() {
        String[] tabs = {"接单", "工单","我的"};
        return tabs;
    }

    public static Class[] getFramgent() {
        Class fragmentArray[] = {TakingOrderFragment.class,WorkOrderFragment.class,MeFragment.class};
        return fragmentArray;
    }

    public static int[] getTabsImg() {
        int[] ints = {R.drawable.icon_takeorder_n, R.drawable.icon_workorder_n, R.drawable.icon_me_n};
        return ints;
    }

    public static int[] getTabsImgLight() {
        int[] ints = {R.drawable.icon_takeorder_s, R.drawable.icon_workorder_s, R.drawable.icon_me_s};
        return ints;
    }
}
