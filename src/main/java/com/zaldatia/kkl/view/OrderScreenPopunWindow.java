/*
 * Side filter panel whose text fields, four date fields and type selector build a ScreenEvent. On
 * construction it restores the last ScreenEvent saved through SPUtils under "screenData".
 * Confirming, resetting or picking a type item runs sure(), which posts the event on the default
 * EventBus, saves it back under the same key, calls the OnButtonClickListener and dismisses the
 * panel. Date fields are filled from a DatePickerDialog as text and turn into timestamps only in
 * sure(). The host window is dimmed while the panel shows, so the context must be an Activity.
 */
package com.zaldatia.kkl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.model.ScreenEvent;
import com.zaldatia.kkl.utils.DateUtils;
import com.zaldatia.kkl.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class OrderScreenPopunWindow extends PopupWindow implements PopupWindow.OnDismissListener,View.OnClickListener {

    private final Context mContext;
    private int width;
    private Context popupwindow;
    private View mRootView;
    private LayoutInflater inflater;
    private EditText et_order_number,et_name,et_phone,et_address;
    private TextView ac_start_time,ac_end_time,me_start_time,me_end_time;
    private Button btn_reset,btn_sure;
    private SelectedTypeView select_type_view;
    private OnButtonClickListener listener;

    public OrderScreenPopunWindow(Context context) {
        super(context);
        mContext = context;
        // init must run before setPopupWindow, which uses mRootView as the window content.
        init(context);
        setPopupWindow(context);
    }

    private void init(Context context) {
        inflater =LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.pop_order_shaixuan, null);

        et_address = mRootView.findViewById(R.id.et_address);
        et_name = mRootView.findViewById(R.id.et_name);
        et_order_number = mRootView.findViewById(R.id.et_order_number);
        et_phone = mRootView.findViewById(R.id.et_phone);
        btn_sure = mRootView.findViewById(R.id.btn_sure);

        ac_start_time= mRootView.findViewById(R.id.ac_start_time);
        ac_end_time= mRootView.findViewById(R.id.ac_end_time);
        me_start_time= mRootView.findViewById(R.id.me_start_time);
        me_end_time= mRootView.findViewById(R.id.me_end_time);

        select_type_view = mRootView.findViewById(R.id.select_type_view);
        btn_reset = (Button) mRootView.findViewById(R.id.btn_reset);


        btn_sure.setOnClickListener(this);
        ac_start_time.setOnClickListener(this);
        ac_end_time.setOnClickListener(this);
        me_start_time.setOnClickListener(this);
        me_end_time.setOnClickListener(this);
        btn_reset.setOnClickListener(this);

        // Picking either type item applies the filter at once. position is compared with view ids,
        // so the selector must pass the tapped item's id as position; any other position is
        // ignored.
        select_type_view.setOnItemChildListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, Object o, int position) {
                switch (position){
                    case R.id.rel_anzhuang:
                        sure();
                        break;
                    case R.id.rel_weixiu:
                        sure();
                        break;
                }

            }
        });

        // A null result means nothing has been saved yet, and the fields keep their layout
        // defaults.
        ScreenEvent screen =(ScreenEvent)SPUtils.readObject(mContext,"screenData");
        if(screen!=null){
            et_order_number.setText(screen.getOrder_number());
            et_phone.setText(screen.getPhone());
            et_name.setText(screen.getName());
            et_address.setText(screen.getAddress());
            // The selector is cleared first, so a saved orderType other than 1 or 2 leaves no item
            // selected.
            select_type_view.resetSelect();
            if(screen.getOrderType()==1){
                select_type_view.setAnzhuang();
            }else if(screen.getOrderType()==2){
                select_type_view.setAnWeixiu();
            }
            // Each time field is filled only when its saved value is non-null. This matches
            // sure(), which sets a timestamp only for non-empty text.
            if(screen.getMeetEndTime()!=null){
                me_end_time.setText(DateUtils.timesTampToStringOfLongYear(screen.getMeetEndTime()));
            }
            if(screen.getMeetStartTime()!=null){
                me_start_time.setText(DateUtils.timesTampToStringOfLongYear(screen.getMeetStartTime()));
            }
            if(screen.getAcceptStartTime()!=null){
                ac_start_time.setText(DateUtils.timesTampToStringOfLongYear(screen.getAcceptStartTime()));
            }
            if(screen.getAcceptEndTime()!=null){
                ac_end_time.setText(DateUtils.timesTampToStringOfLongYear(screen.getAcceptEndTime()));
            }
        }
    }

    public void setOnButtonListener(OnButtonClickListener listener){
        this.listener=listener;
    }

    @SuppressLint("WrongConstant")
    public void setPopupWindow(Context context) {
        WindowManager wm = ((Activity) mContext).getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        setContentView(mRootView);
        // The panel is 80% of the display width, so a 1080-pixel display gives 864, and full
        // height. It is focusable so the EditTexts can take keyboard input.
        setWidth( (int)(width*0.8));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        //设置SoftInputMode
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each setSoftInputMode call replaces the previous one, so SOFT_INPUT_ADJUST_PAN is the
        // mode in effect.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        setBackgroundDrawable(new ColorDrawable(0x50333333));
        setOnDismissListener(this);
    }

    public void showPopupWindow(View parent) {
        backgroundAlpha(0.7f);
        // Anchored to the bottom-right of the parent's window with no offset; at full height this
        // places the panel along the right edge.
        showAtLocation(parent, Gravity.RIGHT|Gravity.BOTTOM, 0, 0);
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        backgroundAlpha(1f);
    }

    @Override
    public void onClick(View view) {
        // Each time field opens its own date picker, which writes the picked date back into that
        // same field.
        switch (view.getId()){
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_sure:
                sure();
                break;
            case R.id.ac_end_time:
                showTime(ac_end_time);
                break;
            case R.id.me_end_time:
                showTime(me_end_time);
                break;
            case R.id.ac_start_time:
                showTime(ac_start_time);
                break;
            case R.id.me_start_time:
                showTime(me_start_time);
                break;

        }
    }

    //Date类型转string
    public String getTime(Date date) {
        // Uses the same yyyy-MM-dd pattern that showTime writes into the time fields.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    private void showTime(TextView tv) {
        Calendar calender = Calendar.getInstance();
        // The picker always opens on the current date from Calendar.getInstance(), not on the date
        // already shown in tv.
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String mouth;
                String day;
                // monthOfYear is zero-based, so 1 is added and single digits are zero-padded: 8
                // gives "09" and 9 gives "10". dayOfMonth is one-based, so 5 gives "05" and 10
                // stays "10".
                if (monthOfYear < 9){
                    mouth = "0"+(monthOfYear+1);
                }
                else{
                    mouth = String.valueOf(monthOfYear+1);
                }
                if (dayOfMonth <= 9){
                    day = "0"+dayOfMonth;
                }
                else {
                    day  = String.valueOf(dayOfMonth);
                }

                String dateStr = String.valueOf(year)+ "-" +mouth+ "-" +day;
                tv.setText(dateStr);

            }
        },calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DATE));
        dialog.show();

    }

    /**
     * Clears every field and the selector, then calls sure(). A reset therefore also posts and
     * saves the empty filter, notifies the listener and closes the panel.
     */
    private void reset() {
        et_order_number.setText("");
        et_phone.setText("");
        et_name.setText("");
        et_address.setText("");
        select_type_view.resetSelect();
        me_end_time.setText("");
        me_start_time.setText("");
        ac_start_time.setText("");
        ac_end_time.setText("");
        sure();
    }

    /**
     * Empty time fields leave the matching timestamps unset instead of converting an empty string.
     * orderType is parsed from the selector's value string, which must therefore hold an integer.
     */
    private void sure() {
        String address = et_address.getText().toString().trim();
        String order_number = et_order_number.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String acStartTime = ac_start_time.getText().toString().trim();
        String acEndTime = ac_end_time.getText().toString().trim();
        String meStartTime = me_start_time.getText().toString().trim();
        String meEndTime = me_end_time.getText().toString().trim();
        String value = select_type_view.getValue();
        ScreenEvent screenEvent= new ScreenEvent();
        screenEvent.setAddress(address);
        screenEvent.setName(name);
        screenEvent.setOrder_number(order_number);
        screenEvent.setPhone(phone);
        screenEvent.setOrderType(Integer.parseInt(value));
        if(!TextUtils.isEmpty(acStartTime)){
            screenEvent.setAcceptStartTime(DateUtils.dateToTamp(acStartTime));
        }
        if(!TextUtils.isEmpty(acEndTime)){
            screenEvent.setAcceptEndTime(DateUtils.dateToTamp(acEndTime));
        }
        if(!TextUtils.isEmpty(meStartTime)){
            screenEvent.setMeetStartTime(DateUtils.dateToTamp(meStartTime));
        }
        if(!TextUtils.isEmpty(meEndTime)){
            screenEvent.setMeetEndTime(DateUtils.dateToTamp(meEndTime));
        }
        // Subscribers receive the event before it is saved. The saved copy is what init restores
        // the next time a panel is constructed.
        EventBus.getDefault().post(screenEvent);
        SPUtils.saveObject(mContext,"screenData",screenEvent);
        // listener must be set before any confirm, reset or type pick. dismiss() then triggers
        // onDismiss, which restores full opacity.
        listener.onButtonClick();
        dismiss();

    }


    /**
     * Notified after each applied filter, once the ScreenEvent has been posted and saved.
     */
    public interface OnButtonClickListener{
       void onButtonClick();
    }
}
