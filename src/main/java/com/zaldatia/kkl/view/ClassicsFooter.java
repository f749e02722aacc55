package com.zaldatia.kkl.view;

import android.content.Context;

/**
 * The app's load-more footer for SmartRefreshLayout lists.
 */
public class ClassicsFooter extends com.scwang.smartrefresh.layout.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }
}
