/*
 * Callback for a click on a child view inside an item, with the item object and position.
 */
package com.zaldatia.kkl.listener;

import android.view.View;

public interface OnItemChildClickListener {

    void onItemChildClick(View view, Object object, int pos);
}
