/*
 * Builds a modal dialog whose two buttons both report to one OnCloseListener, passing the dialog
 * and which button was tapped; the buttons themselves do not close it.
 */
package com.zaldatia.kkl.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldatia.kkl.R;

/**
 * Confirmation dialog with a message and 取消/确定 buttons. The listener gets the button pressed
 * and dismisses the dialog itself.
 */
public class BaseDialog extends Dialog {

    /**
     * Must not be null: both button handlers call it directly.
     */
    private OnCloseListener listener;

    public BaseDialog(Context context, int theme, String content, OnCloseListener listener) {
        super(context, theme);
        this.listener = listener;
        setContentView(R.layout.dialog_base);
        // A tap outside does not close the dialog, so closing goes through the listener.
        setCanceledOnTouchOutside(false);
        // Works only after setContentView, since the lookup searches that layout.
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.this.listener.onClick(BaseDialog.this, false);
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.this.listener.onClick(BaseDialog.this, true);
            }
        });
    }

    public interface OnCloseListener {
        /**
         * confirm is true for 确定 and false for 取消.
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}
