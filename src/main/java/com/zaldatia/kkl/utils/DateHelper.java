package com.zaldatia.kkl.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zaldatia.kkl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom popup to pick a day for a pending order: the next 90 days, starting today while 08:00
 * today is still ahead, else tomorrow. The caller's listener gets the clicks of
 * btn_pop_address_enter and btn_pop_address_cencel.
 */
public class DateHelper {

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final int DAY_COUNT = 90;

    private PopupWindow popupWindow;
    private NumberPicker datePicker;
    private String[] dateTexts;

    /** The context is not kept; the popup is built from the Activity given to showAddressPop. */
    public DateHelper(Context context) {
    }

    public void showAddressPop(View anchor, Activity activity, View.OnClickListener listener) {
        View root = LayoutInflater.from(activity).inflate(R.layout.pop_date_helper, null);
        datePicker = (NumberPicker) root.findViewById(R.id.pop_picker_date);

        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 8) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateTexts = new String[DAY_COUNT];
        for (int i = 0; i < DAY_COUNT; i++) {
            dateTexts[i] = sdf.format(calendar.getTime()) + "(" + WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1] + ")";
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        PopHelper.setValues(datePicker, dateTexts);
        datePicker.setValue(0);

        root.findViewById(R.id.btn_pop_address_enter).setOnClickListener(listener);
        root.findViewById(R.id.btn_pop_address_cencel).setOnClickListener(listener);
        popupWindow = PopHelper.createPopup(root, activity);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** The picked day as "yyyy-MM-dd(周x)", e.g. "2026-12-18(周五)"; "" before the popup shows. */
    public String getDate() {
        if (datePicker == null) {
            return "";
        }
        return dateTexts[datePicker.getValue()];
    }

    public void colsePopupwindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
