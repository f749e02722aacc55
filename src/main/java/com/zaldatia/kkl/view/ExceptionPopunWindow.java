/*
 * Bottom-anchored popup that lists ExceptionResult.DataBean entries in a vertical RecyclerView
 * with dividers and hands the tapped bean to a listener. The data list is fixed at construction:
 * the constructor stores it before init builds the adapter from it, and setPopupWindow then
 * installs the inflated view as content. showPopupWindow dims the host Activity window, and
 * onDismiss, registered on the popup itself, restores it.
 */
package com.zaldatia.kkl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.ExceptionListAdapter;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.ExceptionResult;

import java.util.List;

/**
 *  异常数据
 */
public class ExceptionPopunWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private final Context mContext;
    private int width;
    private View mRootView;
    private Context popupwindow;

    private LayoutInflater inflater;


    private RecyclerView recyclerView;

    private OnItemSelectListener listener;
    private List<ExceptionResult.DataBean> list ;

    /**
     * The context must be an Activity because window setup and dimming cast it; list must be
     * assigned before init, which passes it to the adapter.
     */
    public ExceptionPopunWindow(Context context,List<ExceptionResult.DataBean> list) {
        super(context);
        mContext = context;
        this.list = list;
        init(context);
        setPopupWindow(context);
    }


    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.pop_exception_bottom, null);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL));
        ExceptionListAdapter adapter = new ExceptionListAdapter(context,list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemListener(){
            @Override
            public void onItemClickListener(View view, Object o) {
                // The adapter hands the item back as Object; the cast relies on it being a bean
                // from list.
                ExceptionResult.DataBean bean = (ExceptionResult.DataBean) o;
                // The selection listener must be registered through setOnSelectListener before a
                // tap; the popup then closes itself.
                listener.onItemClick(bean);
                dismiss();
            }
        });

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
        this.setAnimationStyle(R.style.mypopwindowbuttom_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(0x50333333));
        this.setOnDismissListener(this);

    }


    /**
     * Dims the host first, then anchors the popup to the bottom of parent's window with no offset.
     */
    public void showPopupWindow(View parent) {
        backgroundAlpha(0.7f);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Sets the alpha of the host Activity window rather than the popup's: 0.7 while shown, 1 after
     * dismissal.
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


    public interface OnItemSelectListener {
        void onItemClick(ExceptionResult.DataBean code);
    }

}
