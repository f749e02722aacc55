/*
 * Builds a confirm dialog from the dialog_common layout and sends both buttons to one
 * OnCloseListener, with a flag telling which button was pressed. The content text is set once in
 * the constructor. setTitle can be chained afterwards to fill in the title view and show it.
 */
package com.zaldatia.kkl.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldatia.kkl.R;

/**
 * Dialog with a title, a message and 取消/确定 buttons. The listener gets the button pressed and
 * dismisses the dialog itself.
 */
public class CommonDialog extends Dialog {

    private TextView tvTitle;
    private OnCloseListener listener;

    public CommonDialog(Context context, int theme, String content, OnCloseListener listener) {
        super(context, theme);
        this.listener = listener;
        setContentView(R.layout.dialog_common);
        // A tap outside the window does not close it, so the buttons are the intended way out.
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false stands for 取消; the tv_sure handler below passes true.
                CommonDialog.this.listener.onClick(CommonDialog.this, false);
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.this.listener.onClick(CommonDialog.this, true);
            }
        });
    }

    /**
     * Returns this, so a caller can write new CommonDialog(...).setTitle(t) and then show it. The
     * title view is made visible only here.
     */
    public CommonDialog setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
