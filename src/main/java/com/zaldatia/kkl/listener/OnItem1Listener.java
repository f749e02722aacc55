/*
 * Item click callback receiving the view, the item object and its position.
 */
package com.zaldatia.kkl.listener;

import android.view.View;

public interface OnItem1Listener {

    void onItemClickListener(View view, Object object, int pos);
}
