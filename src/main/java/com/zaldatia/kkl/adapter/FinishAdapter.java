/*
 * Shows selectable labels under header rows in a RecyclerView, and headers take a full row when
 * the layout is a grid. Adapter positions are one ahead of list indices because of the header:
 * content position p shows list.get(p - 1), and isSelected uses p itself as its key. init clears
 * all selection flags, setDefault marks one position without clearing the others, and setName
 * changes the header text; each of them forces a full redraw. Taps on a label go to
 * OnItem1Listener with the label's record and its adapter position.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItem1Listener;
import com.zaldatia.kkl.model.ExceptionResult;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;

public class FinishAdapter extends RecyclerView.Adapter {

    private OnItem1Listener listener;

    private int HeaderViewType = 0;
    private int ContentViewType = 1;
    String name = "'";
    private Context context;
    private List<ExceptionResult.DataBean> list;
    /**
     * Each instance has its own map, replaced by every init call.
     */
    public HashMap<Integer, Boolean> isSelected;
    private List<Integer> headerPos;

    /**
     * init runs here so that isSelected has an entry for every content position before the first
     * bind.
     */
    public FinishAdapter(Context context, List<ExceptionResult.DataBean> list, List<Integer> headerPos) {
        this.context = context;
        this.list = list;
        this.headerPos = headerPos;
        init();
    }

    public void setName(String name) {
        this.name = name;
        notifyDataSetChanged();
    }

    public void init() {
        isSelected = new HashMap<>();
        // keys are adapter positions; position 0 is the header
        for (int i = 1; i < list.size() + 1; i++) {
            isSelected.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Only sets the given key to true, so earlier selections stay true unless init runs first.
     */
    public void setDefault(int select) {
        isSelected.put(select, true);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItem1Listener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == HeaderViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parts_header, parent, false);
            holder = new TitleHolder(view);
        } else if (viewType == ContentViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parts, parent, false);
            holder = new ContentHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).tv_title.setText(name);
        } else if (holder instanceof ContentHolder) {
            // Guards the list.get(position - 1) below: with one header at 0 and three labels,
            // positions 1 to 3 pass and read indices 0 to 2.
            if (position < list.size() + 1) {
                ((ContentHolder) holder).tv_text1.setText(list.get(position - 1).getLabel());
                // Selected labels show the check image, the select background and the select text
                // colour. INVISIBLE rather than GONE keeps the image's space, so the label does
                // not shift when its state changes.
                if (isSelected.get(position)) {
                    ((ContentHolder) holder).img1.setVisibility(View.VISIBLE);
                    ((ContentHolder) holder).rel.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
                    ((ContentHolder) holder).tv_text1.setTextColor(context.getResources().getColor(R.color.shaixuan_select_text));
                } else {
                    ((ContentHolder) holder).img1.setVisibility(View.INVISIBLE);
                    ((ContentHolder) holder).rel.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
                    ((ContentHolder) holder).tv_text1.setTextColor(context.getResources().getColor(R.color.app_black));
                }
                ((ContentHolder) holder).rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position sent back is the same key isSelected uses, so a caller can
                        // pass it straight to setDefault.
                        listener.onItemClickListener(view, list.get(position - 1), position);
                    }
                });


            }

        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for each header position; with two headers and five labels there are seven
        // rows.
        return list.size() + headerPos.size();
    }

    @Override
    public int getItemViewType(int position) {
        int ItemViewType = ContentViewType;
        // Scans headerPos in order; a position found there is a header, and any other position is
        // content.
        for (int i = 0; i < headerPos.size(); i++) {
            if (position == headerPos.get(i)) {
                return ItemViewType = HeaderViewType;
            }
            ItemViewType = ContentViewType;
        }
        return ItemViewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // headers span the full row
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, a header fills all 3 cells while each label takes
                    // one, so the labels wrap three to a row under it.
                    return getItemViewType(position) == HeaderViewType ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }


    /**
     * Holds the header row's title view; AutoUtils sizing is applied once, when the row is
     * created.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;

        public TitleHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holds a label row: its text, its check image, and the clickable layout that also carries the
     * selection background.
     */
    public class ContentHolder extends RecyclerView.ViewHolder {
        private TextView tv_text1;
        private ImageView img1;
        private RelativeLayout rel;

        public ContentHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            rel = itemView.findViewById(R.id.rel);
            tv_text1 = itemView.findViewById(R.id.tv_text1);
            img1 = itemView.findViewById(R.id.iv_img1);
        }
    }
}
