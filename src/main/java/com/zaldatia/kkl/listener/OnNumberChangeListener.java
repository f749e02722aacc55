/*
 * Callback reporting a new number for a view as a boxed Integer.
 */
package com.zaldatia.kkl.listener;

import android.view.View;

public interface OnNumberChangeListener {

    void onNumberChange(View view, Integer number);
}
