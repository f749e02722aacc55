/*
 * ListView that is its own scroll listener, which it uses to trigger load-more, and that paints a
 * pinned section header over its rows after each dispatchDraw. Load-more fires at most once per
 * scroll gesture, and only when the last row is visible, loading is enabled and no load is
 * pending. The caller must call stopLoadMore when the page arrives, or no further load will fire.
 * The header comes from the adapter only if it implements PinnedSectionListAdapter. A cached
 * header view is rebuilt when the section, the width or the adapter data changes.
 */
package com.zaldatia.kkl.view.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section header of the first visible row drawn at the top, and asks for
 * the next page when the user scrolls to the last row.
 */
public class PullStickyListView extends ListView implements AbsListView.OnScrollListener {

    private PullFreshListView.ListViewPlusListener listViewPlusListener;
    /**
     * False by default, so setLoadEnable(true) is needed before any onLoadMore call.
     */
    private boolean loadEnable;
    /**
     * Set just before onLoadMore is called; only stopLoadMore clears it.
     */
    private boolean loading;
    /** True while the user scrolls; one load-more per scroll gesture. */
    private boolean userScrolled;

    private ListAdapter observedAdapter;
    private View pinnedView;
    /**
     * Adapter position the cached pinnedView was built for; -1 forces a rebuild on the next draw.
     */
    private int pinnedPosition = -1;
    /**
     * Any data change resets the position, so the header is fetched again from the adapter,
     * because the row at that position may now be different.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PullStickyListView(Context context) {
        super(context);
        // Registers through super so the view itself is the scroll listener. A later call to
        // setOnScrollListener from outside would replace it and stop load-more.
        super.setOnScrollListener(this);
    }

    public PullStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PullStickyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    public void setListViewPlusListener(PullFreshListView.ListViewPlusListener listener) {
        this.listViewPlusListener = listener;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    public void stopLoadMore() {
        loading = false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // The cached header came from the old adapter, so it is dropped.
        pinnedView = null;
        pinnedPosition = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle state, whether a touch scroll or a fling, arms one load; the idle state
        // disarms it.
        userScrolled = scrollState != SCROLL_STATE_IDLE;
        loadMoreIfAtEnd();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        loadMoreIfAtEnd();
    }

    private void loadMoreIfAtEnd() {
        // Example: with 20 rows, getCount() - 1 = 19, so the call fires once row 19 is visible.
        // userScrolled is cleared, so later onScroll calls in the same gesture do nothing.
        if (userScrolled && loadEnable && !loading && listViewPlusListener != null
                && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
            userScrolled = false;
            loading = true;
            listViewPlusListener.onLoadMore();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        // Nothing is pinned when the adapter does not mark sections or when no child is laid out.
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks back from the first visible row to the nearest row whose view type is pinned; that
        // row heads the section now in view.
        while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
            section--;
        }
        // Skips drawing when there is no header above, or when the header is itself the first row
        // and sits fully in place, since the real row already shows.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        View header = getPinnedView(pinnedAdapter, section);
        int headerHeight = header.getMeasuredHeight();

        // the next section header pushes the pinned one up
        int offset = 0;
        // Finds the first visible header after the top one. If its top has entered the pinned
        // area, offset becomes negative. For example, paddingTop 0, header height 40 and next
        // header top 25 give offset -15, so the pinned header is drawn 15 px higher.
        for (int i = 1; i < getChildCount(); i++) {
            if (pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(first + i))) {
                int top = getChildAt(i).getTop();
                if (top < getPaddingTop() + headerHeight) {
                    offset = top - getPaddingTop() - headerHeight;
                }
                break;
            }
        }

        canvas.save();
        // The clip keeps the header inside the left and right padding and below the top padding,
        // even when it is pushed up.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        // A header without its own background would let the rows show through, so its area is
        // filled white first.
        if (header.getBackground() == null) {
            canvas.clipRect(0, 0, header.getMeasuredWidth(), headerHeight);
            canvas.drawColor(Color.WHITE);
        }
        header.draw(canvas);
        canvas.restore();
    }

    private View getPinnedView(ListAdapter adapter, int position) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Rebuilds when nothing is cached, when the section changed, or when the list's inner
        // width changed.
        if (pinnedView == null || pinnedPosition != position || pinnedView.getMeasuredWidth() != width) {
            // Passes the old view as convertView so the adapter can reuse it.
            pinnedView = adapter.getView(position, pinnedView, this);
            pinnedPosition = position;
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A fixed layout height is used exactly; otherwise the header measures to fit its
            // content.
            if (pinnedView.getLayoutParams() != null && pinnedView.getLayoutParams().height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(pinnedView.getLayoutParams().height, MeasureSpec.EXACTLY);
            }
            pinnedView.measure(widthSpec, heightSpec);
            // Laid out at 0,0 because dispatchDraw places it by translating the canvas.
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        return pinnedView;
    }

    /**
     * Adapters implement this to say which view types are section headers.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}
