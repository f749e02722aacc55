/*
 * Child click callback carrying both the outer position and the child's own position.
 */
package com.zaldatia.kkl.listener;

import android.view.View;

public interface OnItemChildPosClickListener {

    void onItemChildClick(View view, Object object, int pos, int posChild);
}
