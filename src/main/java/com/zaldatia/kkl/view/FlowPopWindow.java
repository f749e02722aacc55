/*
 * Bottom-anchored filter popup offering four mutually exclusive options plus a cancel button.
 * Selection state lives in each option's tag, "1" for selected and "0" otherwise. The list field
 * orders the four options for getValue, which maps the selected one to 0–3. The constructor stores
 * the initial index before init so that setDefault can highlight it. Tapping an option
 * re-highlights, notifies the listener with its index and closes the popup, while showing dims the
 * host Activity window and onDismiss restores it.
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

import java.util.ArrayList;

/**
 * 筛选
 */
public class FlowPopWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {
    private final Context mContext;
    private int width;
    private View mRootView;
    private Context popupwindow;

    private LayoutInflater inflater;

    private TextView tv_all;
    private TextView tv_tixian;
    private TextView tv_finish;
    private TextView tv_tuibu;
    private TextView tv_cancel;
    private OnItemSelectListener listener;
    private int index;
    private int indexDate;

    /**
     * index picks the option highlighted at start (0 tv_all, 1 tv_finish, 2 tv_tixian, 3
     * tv_tuibu); the context must be an Activity because the window code casts it.
     */
    public FlowPopWindow(Context context, int index, int indexDate) {
        super(context);
        mContext = context;
        this.index = index;
        this.indexDate = indexDate;
        init(context);
        setPopupWindow(context);
    }

    /**
     * Options in getValue's scan order; setDefault and onClick leave at most one of them tagged
     * "1".
     */
    ArrayList<TextView> list;

    private void init(Context context) {
        list = new ArrayList<TextView>();
        inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.pop_flow, null);
        tv_all = (TextView) mRootView.findViewById(R.id.tv_all);
        tv_finish = (TextView) mRootView.findViewById(R.id.tv_finish);
        tv_tixian = (TextView) mRootView.findViewById(R.id.tv_tixian);
        tv_tuibu = (TextView) mRootView.findViewById(R.id.tv_tuibu);
        tv_cancel = (TextView) mRootView.findViewById(R.id.tv_cancel);

        tv_all.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        tv_tixian.setOnClickListener(this);
        tv_tuibu.setOnClickListener(this);

        // Cancel only closes the popup, leaving the selection untouched and the listener uncalled.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        list.add(tv_all);
        list.add(tv_finish);
        list.add(tv_tixian);
        list.add(tv_tuibu);
        // Runs last, after every option view has been looked up, since it writes to all four.
        setDefault(index);
    }

    public void setOnSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Clears all four options, then highlights the one for index; an index outside 0–3 leaves none
     * selected, so getValue later returns -1.
     */
    public void setDefault(int index) {
        resetSelect();
        switch (index) {
            case 0:
                tv_all.setTextColor(mContext.getResources().getColor(R.color.shaixuan_select_text));
                tv_all.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
                tv_all.setTag("1");
                break;
            case 1:
                tv_finish.setTextColor(mContext.getResources().getColor(R.color.shaixuan_select_text));
                tv_finish.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
                tv_finish.setTag("1");
                break;
            case 2:
                tv_tixian.setTextColor(mContext.getResources().getColor(R.color.shaixuan_select_text));
                tv_tixian.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
                tv_tixian.setTag("1");
                break;
            case 3:
                tv_tuibu.setTextColor(mContext.getResources().getColor(R.color.shaixuan_select_text));
                tv_tuibu.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
                tv_tuibu.setTag("1");
                break;
        }
    }

    /**
     * Restores every option to the unselected colour, background and tag "0", so a following
     * highlight leaves exactly one selected.
     */
    private void resetSelect() {
        tv_all.setTextColor(mContext.getResources().getColor(R.color.item_text_border));
        tv_all.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        tv_all.setTag("0");
        tv_tixian.setTextColor(mContext.getResources().getColor(R.color.item_text_border));
        tv_tixian.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        tv_tixian.setTag("0");
        tv_finish.setTextColor(mContext.getResources().getColor(R.color.item_text_border));
        tv_finish.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        tv_finish.setTag("0");
        tv_tuibu.setTextColor(mContext.getResources().getColor(R.color.item_text_border));
        tv_tuibu.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
        tv_tuibu.setTag("0");
    }

    public void setPopupWindow(Context context) {
        WindowManager wm = ((Activity) mContext).getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mypopwindowbuttom_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(0x50333333));
        this.setOnDismissListener(this);

    }


    /**
     * Dims the host window to 0.7 alpha before showing at the bottom of parent's window.
     */
    public void showPopupWindow(View parent) {
        backgroundAlpha(0.7f);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Adjusts the Activity window's own alpha, not the popup's.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }


    /**
     * Derives the selection from tags rather than from a stored field: the first view tagged "1"
     * is mapped by its id, so tv_tixian selected gives 2, and no tagged view gives -1.
     */
    public int getValue() {
        for (TextView textView : list) {
            if ("1".equals(textView.getTag())) {
                if (R.id.tv_all == textView.getId()) {
                    return 0;
                } else if (R.id.tv_finish == textView.getId()) {
                    return 1;
                } else if (R.id.tv_tixian == textView.getId()) {
                    return 2;
                } else if (R.id.tv_tuibu == textView.getId()) {
                    return 3;
                }
            }
        }
        return -1;
    }

    @Override
    public void onDismiss() {
        backgroundAlpha(1f);

    }

    /**
     * Any click routed here closes the popup, including one on a view that is not one of the four
     * options.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            switch (view.getId()) {
                case R.id.tv_all:
                case R.id.tv_tuibu:
                case R.id.tv_tixian:
                case R.id.tv_finish:

                    // Clearing first keeps the selection single before the tapped view is marked.
                    resetSelect();
                    ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.shaixuan_select_text));
                    ((TextView) view).setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
                    ((TextView) view).setTag("1");
                    // getValue reads back the tag just set, so tapping tv_tuibu reports 3; the
                    // second argument is always 0 here.
                    listener.onItemClick(getValue(), 0);
                    break;
            }
        }
        dismiss();
    }


    public interface OnItemSelectListener {
        void onItemClick(int select, int date);
    }

}
