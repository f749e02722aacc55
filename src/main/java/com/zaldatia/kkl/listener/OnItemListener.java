/*
 * Item click callback that receives only the view and its object, with no position.
 */
package com.zaldatia.kkl.listener;

import android.view.View;

public interface OnItemListener{

    void onItemClickListener(View view, Object object);
}
