package com.zaldatia.kkl.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that holds the load-more listener type shared by the app's paged lists.
 */
public class PullFreshListView extends ListView {

    public PullFreshListView(Context context) {
        super(context);
    }

    public PullFreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullFreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ListViewPlusListener {
        void onLoadMore();
    }
}
