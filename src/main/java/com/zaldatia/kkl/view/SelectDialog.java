/*
 * Dialog pinned to the bottom of the window at full width. It lists the given strings through an
 * ArrayAdapter that puts each one in the tv_text view of an item_list_text row. A tap on an item
 * is passed to SelectDialogListener with the same parent, view, position and id.
 */
package com.zaldatia.kkl.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaldatia.kkl.R;

import java.util.List;

/**
 * Bottom dialog listing choices plus 取消. Tapping a choice reports its position and dismisses.
 */
public class SelectDialog extends Dialog {

    private SelectDialogListener listener;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        this.listener = listener;
        setContentView(R.layout.dialog_select);
        // A tap outside closes the dialog, and like 取消 it triggers no callback.
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // Bottom gravity with MATCH_PARENT width makes a sheet across the bottom of the screen.
        // WRAP_CONTENT lets its height follow the list.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.item_list_text, R.id.tv_text, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed first, so the listener runs with it already closing.
                dismiss();
                SelectDialog.this.listener.onItemClick(parent, view, position, id);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消 only dismisses; the listener is not told.
                dismiss();
            }
        });
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
