package com.zaldatia.kkl.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zaldatia.kkl.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom popup to pick a year (this one and the four before) and a month. The caller's listener
 * gets the clicks of btn_pop_address_enter, btn_pop_address_cencel and btn_pop_reset.
 */
public class DateMonthHelper {

    private static final int YEAR_COUNT = 5;

    private PopupWindow popupWindow;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private int firstYear;

    /** The context is not kept; the popup is built from the Activity given to showAddressPop. */
    public DateMonthHelper(Context context) {
    }

    public void showAddressPop(View anchor, Activity activity, View.OnClickListener listener) {
        View root = LayoutInflater.from(activity).inflate(R.layout.pop_date_month, null);
        yearPicker = (NumberPicker) root.findViewById(R.id.pop_picker_year);
        monthPicker = (NumberPicker) root.findViewById(R.id.pop_picker_month);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        firstYear = year - YEAR_COUNT + 1;
        String[] years = new String[YEAR_COUNT];
        for (int i = 0; i < YEAR_COUNT; i++) {
            years[i] = (firstYear + i) + "年";
        }
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = String.format(Locale.US, "%02d月", i + 1);
        }
        PopHelper.setValues(yearPicker, years);
        PopHelper.setValues(monthPicker, months);
        yearPicker.setValue(YEAR_COUNT - 1);
        monthPicker.setValue(calendar.get(Calendar.MONTH));

        root.findViewById(R.id.btn_pop_address_enter).setOnClickListener(listener);
        root.findViewById(R.id.btn_pop_address_cencel).setOnClickListener(listener);
        root.findViewById(R.id.btn_pop_reset).setOnClickListener(listener);
        popupWindow = PopHelper.createPopup(root, activity);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** The picked month as "yyyy-MM" (year in chars 0-3, month in chars 5-6); "" before showing. */
    public String getDate() {
        if (yearPicker == null) {
            return "";
        }
        return String.format(Locale.US, "%04d-%02d", firstYear + yearPicker.getValue(), monthPicker.getValue() + 1);
    }

    public void colsePopupwindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
