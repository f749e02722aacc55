/*
 * Quantity stepper made of an editable number field between add and subtract image buttons,
 * clamped to a configurable min and max. A button click reads the field's current text, steps or
 * clamps the value, writes it back and reports the new value to an OnNumberChangeListener. When
 * the field loses focus while empty, it is refilled with 1. getNumber parses whatever text is
 * present.
 */
package com.zaldatia.kkl.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnNumberChangeListener;

public class NumberCountView extends LinearLayout implements View.OnClickListener {

    private ImageView mIvAdd;
    private EditText mTvNumber;
    private ImageView mIvLess;
    /**
     * The bounds apply only to button clicks; typed text is not checked against them.
     */
    private int maxNumber = Integer.MAX_VALUE;
    private int minNumber = 1;
    private int defaultNumber = 1;
    private OnNumberChangeListener mListener;

    public NumberCountView(Context context) {
        this(context, null);
    }

    public NumberCountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context).inflate(R.layout.view_number_count, this, true);
        mIvAdd = (ImageView) view.findViewById(R.id.iv_number_add);
        mTvNumber = (EditText) view.findViewById(R.id.tv_number);
        mIvLess = (ImageView) view.findViewById(R.id.iv_number_less);

        mTvNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On losing focus, an empty field becomes 1, not minNumber.
                if (!b) {
                    if (TextUtils.isEmpty(mTvNumber.getText().toString())) {
                        setDefaultNumber(1);
                    }
                }
            }
        });

        mIvAdd.setOnClickListener(this);
        mIvLess.setOnClickListener(this);

    }

    private String number;

    /**
     * Parses the field text directly, so the field needs digits; the focus handler covers only the
     * empty case, and only after focus leaves.
     */
    public int getNumber() {
        return Integer.valueOf(mTvNumber.getText().toString());
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    /**
     * Besides setting the text, this moves the cursor to the end: 12 puts the cursor after the 2.
     */
    public void setDefaultNumber(int number) {
        defaultNumber = number;
        mTvNumber.setText(defaultNumber + "");
        mTvNumber.setSelection(mTvNumber.getText().toString().length());
    }

    public void setMinNumber(int number) {
        minNumber = number;
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // A disabled view ignores both buttons.
        if (!isEnabled()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_number_add:
                number = mTvNumber.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    number = "1";
                }
                Integer iNumberAdd = Integer.valueOf(number);
                // Steps up only while below maxNumber and otherwise clamps: text 9 with max 5
                // becomes 5, and text 5 stays 5.
                if (iNumberAdd < maxNumber) {
                    iNumberAdd++;
                } else {
                    iNumberAdd = maxNumber;
                }
                mTvNumber.setText(iNumberAdd.toString());
                // The listener is called on every click, even when clamping left the value
                // unchanged, and it must be set before any click.
                mListener.onNumberChange(this, iNumberAdd);
                break;
            case R.id.iv_number_less:
                number = mTvNumber.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    number = "1";
                }
                Integer iNumberLess = Integer.valueOf(number);
                // Steps down only while above minNumber and otherwise clamps: with min 1, text 0
                // becomes 1 and text 3 becomes 2.
                if (minNumber < iNumberLess) {
                    iNumberLess--;
                } else {
                    iNumberLess = minNumber;
                }
                mTvNumber.setText(iNumberLess.toString());
                mListener.onNumberChange(this, iNumberLess);
                break;
            default:
                break;
        }
    }
}
