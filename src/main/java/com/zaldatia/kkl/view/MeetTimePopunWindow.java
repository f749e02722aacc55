/*
 * Bottom-anchored popup with three action views, each reporting a fixed integer code to a
 * listener. The constructor inflates and wires the views before setPopupWindow installs them as
 * content. showPopupWindow dims the host Activity window, and onDismiss, registered on the popup
 * itself, restores it. Unlike the selection popups, a tap here does not close the window, so the
 * listener decides when to dismiss.
 */
package com.zaldatia.kkl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldatia.kkl.R;

/**
 * 订单详情底部操作弹窗
 */
public class MeetTimePopunWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {
    private final Context mContext;
    private int width;
    private View mRootView;
    private Context popupwindow;

    private LayoutInflater inflater;

    private TextView tv_kkl;
    private TextView tv_ycfk;
    private TextView tv_stop;
    private OnItemSelectListener listener;

    /**
     * The context must be an Activity because window setup and dimming cast it.
     */
    public MeetTimePopunWindow(Context context) {
        super(context);
        mContext = context;
        init(context);
        setPopupWindow(context);
    }


    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.pop_order_detail_bottom, null);
        tv_ycfk = (TextView) mRootView.findViewById(R.id.tv_ycfk);
        tv_kkl = (TextView) mRootView.findViewById(R.id.tv_kkl);
        tv_stop = (TextView) mRootView.findViewById(R.id.tv_stop);
        tv_ycfk.setOnClickListener(this);
        tv_kkl.setOnClickListener(this);
        tv_stop.setOnClickListener(this);
    }

    public void setOnSelectListener(OnItemSelectListener listener){
        this.listener = listener;
    }

    public void setPopupWindow(Context context) {
        WindowManager wm = ((Activity) mContext).getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Uses mypopwindow_anim_style, a different animation from the one the other popups in this
        // package use.
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(0x50333333));
        this.setOnDismissListener(this);

    }


    /**
     * Dims before showing, anchored at the bottom of parent's window.
     */
    public void showPopupWindow(View parent) {
        backgroundAlpha(0.7f);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Sets the host Activity window's alpha: 0.7 while shown, 1 after dismissal.
     */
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
        // Codes: tv_stop gives 1, tv_ycfk gives 2 and tv_kkl gives 3; the listener must be set
        // first.
        switch (view.getId()){
            case R.id.tv_stop:
                listener.onItemClick(1);
                break;

            case R.id.tv_ycfk:
                listener.onItemClick(2);
                break;

            case R.id.tv_kkl:
                listener.onItemClick(3);
                break;
        }
    }

    public interface OnItemSelectListener{
        void onItemClick(int value);
    }
}
