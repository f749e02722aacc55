/*
 * Bottom-anchored popup with three tappable rows that reports the tapped row to a registered
 * listener as an integer code. The constructor inflates the layout and wires the row click
 * handlers, then configures the window. showPopupWindow dims the host activity and onDismiss
 * restores it, so the context must be an Activity. setOnSelectListener must be called before a row
 * can be tapped.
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

public class OrderDetailPopunWindow extends PopupWindow implements PopupWindow.OnDismissListener,View.OnClickListener {

    private final Context mContext;
    private int width;
    private Context popupwindow;
    private View mRootView;
    private LayoutInflater inflater;
    private TextView tv_ycfk,tv_kkl,tv_stop;
    private OnItemSelectListener listener;

    public OrderDetailPopunWindow(Context context) {
        super(context);
        mContext = context;
        init(context);
        // setPopupWindow must follow init because it installs mRootView, which init inflates, as
        // the window content.
        setPopupWindow(context);
    }

    private void init(Context context) {
        inflater =LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.pop_order_detail_bottom, null);
        tv_ycfk = mRootView.findViewById(R.id.tv_ycfk);
        tv_kkl = mRootView.findViewById(R.id.tv_kkl);
        tv_stop = mRootView.findViewById(R.id.tv_stop);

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
        setContentView(mRootView);
        // The sheet is full width and as tall as its content. It is focusable, so a touch outside
        // or the back key dismisses it, and either path goes through onDismiss.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindowbuttom_anim_style);
        setBackgroundDrawable(new ColorDrawable(0x50333333));
        setOnDismissListener(this);
    }

    public void showPopupWindow(View parent) {
        // Lowers the host window to 70% opacity while the popup is showing; onDismiss sets it back
        // to 1.
        backgroundAlpha(0.7f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void backgroundAlpha(float bgAlpha) {
        // Reads the Activity window's attributes, changes them and writes them back, because the
        // new alpha only applies once setAttributes is called.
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
        // The codes do not follow row order: tv_stop reports 1, tv_ycfk reports 2 and tv_kkl
        // reports 3. listener must already be set when a row is tapped.
        switch (view.getId()){
            case R.id.tv_ycfk:
                listener.onItemClick(2);
                break;
            case R.id.tv_kkl:
                listener.onItemClick(3);
                break;
            case R.id.tv_stop:
                listener.onItemClick(1);
                break;
        }
    }
    public interface OnItemSelectListener{
        void onItemClick(int position);
    }
}
