package com.zaldatia.kkl.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zaldatia.kkl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom popup to pick an appointment day (today and the next 6 days) and a time slot. The
 * caller's listener gets the clicks of btn_pop_address_enter and btn_pop_address_cencel.
 */
public class PopHelper {

    private static final String[] SLOTS = {"上午(7:00~12:00)", "下午(12:00~17:00)", "晚上(17:00~22:00)"};
    /** Hour at which each slot ends. */
    private static final int[] SLOT_END = {12, 17, 22};
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] NEAR = {"今天", "明天", "后天"};
    private static final int DAY_COUNT = 7;

    private PopupWindow popupWindow;
    private NumberPicker dayPicker;
    private NumberPicker slotPicker;
    private String[] dayTexts;
    private String date = "";
    private String days = "";

    /** The context is not kept; the popup is built from the Activity given to showAddressPop. */
    public PopHelper(Context context) {
    }

    public void showAddressPop(View anchor, final Activity activity, View.OnClickListener listener) {
        View root = LayoutInflater.from(activity).inflate(R.layout.pop_meet_time_helper, null);
        dayPicker = (NumberPicker) root.findViewById(R.id.pop_picker_day);
        slotPicker = (NumberPicker) root.findViewById(R.id.pop_picker_slot);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dayTexts = new String[DAY_COUNT];
        for (int i = 0; i < DAY_COUNT; i++) {
            String week = "(" + WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1] + ")";
            dayTexts[i] = (i < NEAR.length ? NEAR[i] : sdf.format(calendar.getTime())) + week;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        setValues(dayPicker, dayTexts);
        setValues(slotPicker, SLOTS);
        // Preselect the first slot of today that has not ended yet, else tomorrow morning.
        int slot = 0;
        while (slot < SLOT_END.length && hour >= SLOT_END[slot]) {
            slot++;
        }
        if (slot < SLOT_END.length) {
            dayPicker.setValue(0);
            slotPicker.setValue(slot);
        } else {
            dayPicker.setValue(1);
            slotPicker.setValue(0);
        }

        root.findViewById(R.id.btn_pop_address_enter).setOnClickListener(listener);
        root.findViewById(R.id.btn_pop_address_cencel).setOnClickListener(listener);
        popupWindow = createPopup(root, activity);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    static void setValues(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
    }

    /** A bottom popup that dims the activity while it shows. */
    static PopupWindow createPopup(View root, final Activity activity) {
        PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setAnimationStyle(R.style.mypopwindowbuttom_anim_style);
        setAlpha(activity, 0.7f);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(activity, 1f);
            }
        });
        return popup;
    }

    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Takes the current picks; returns them as getDate() + " " + getDays().
     */
    public String getAddressData() {
        if (dayPicker != null) {
            date = dayTexts[dayPicker.getValue()];
            days = SLOTS[slotPicker.getValue()];
        }
        return date + " " + days;
    }

    /** "今天(周一)", "明天(周二)", "后天(周三)" or "yyyy-MM-dd(周x)": always 4 chars after the day. */
    public String getDate() {
        getAddressData();
        return date;
    }

    /** Exactly "上午(7:00~12:00)", "下午(12:00~17:00)" or "晚上(17:00~22:00)". */
    public String getDays() {
        getAddressData();
        return days;
    }

    public void colsePopupwindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
