/*
 * Bottom-anchored popup that lists strings in a ListView and reports the tapped entry's id and
 * name. The constructor inflates the layout first and then configures the window with it as
 * content, so init must run before setPopupWindow. Callers set a listener and data, then call
 * showPopupWindow, which dims the host Activity window. onDismiss restores it to full opacity.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.adapter.ListViewAdapter;

import java.util.List;

/**
 *  选择
 */
public class CommonPopunWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private final Context mContext;
    private int width;
    private View mRootView;
    private Context popupwindow;

    private LayoutInflater inflater;


    private ListView listView;

    private OnItemSelectListener listener;
    private List<String> list;
    private List<String> listId;

    /**
     * The context must be an Activity, since setPopupWindow and backgroundAlpha cast it to reach
     * its window.
     */
    public CommonPopunWindow(Context context) {
        super(context);
        mContext = context;
        init(context);
        setPopupWindow(context);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.pop_common, null);

        listView = (ListView) mRootView.findViewById(R.id.listView);

    }

    /**
     * list supplies the visible names and listId is read at the same position on click, so both
     * lists must be index-aligned, with listId at least as long as list.
     */
    public void setData(final List<String> list, final List<String> listId) {
        this.list = list;
        this.listId = listId;
        ListViewAdapter listViewAdapter = new ListViewAdapter(mContext, list);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap at position 2 reports listId.get(2) and list.get(2) and then closes the
                // popup; the listener must be set before any tap.
                listener.onItemClick(listId.get(i), list.get(i));
                dismiss();
            }
        });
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
        // Registering this class as its own dismiss listener is what restores the window alpha,
        // however the popup closes.
        this.setOnDismissListener(this);

    }


    public void showPopupWindow(View parent) {
        backgroundAlpha(0.7f);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Changes the alpha of the whole host Activity window, not the popup's: 0.7 dims it while
     * shown and 1 restores it.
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
        void onItemClick(String id, String name);
    }

}
