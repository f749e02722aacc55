/*
 * Shows materials in a list or grid with header rows mixed in at the adapter positions given in
 * headerPos; every header shows the same name text. A content row at adapter position p shows list
 * entry p - 1. Its selected look comes from isSelected under key p. For example, with one header
 * at 0, positions 1 to 3 show entries 0 to 2. When the RecyclerView uses a GridLayoutManager,
 * headers are made to span the full row.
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
import com.zaldatia.kkl.model.PartsListResult;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Uses the raw Adapter type because it returns two holder types, TitleHolder and ContentHolder.
 */
public class PartsListAdapter extends RecyclerView.Adapter {


    /**
     * getItemViewType returns only these two values, and onCreateViewHolder and the span lookup
     * compare against them.
     */
    private int HeaderViewType = 0;
    private int ContentViewType = 1;

    private Context context;

    private List<PartsListResult.DataBean.MaterialsBean> list;
    /**
     * Adapter positions that show a header; their count is added to the list size in getItemCount.
     */
    private List<Integer> headerPos;
    /**
     * Each instance has its own map, and every init() replaces it. Keys are adapter positions of
     * materials, not list indexes.
     */
    public HashMap<Integer, Boolean> isSelected;
    String name = "'";
    private OnItem1Listener listener;

    public PartsListAdapter(Context context, List<PartsListResult.DataBean.MaterialsBean> list, List<Integer> headerPos) {
        this.context = context;
        this.list = list;
        this.headerPos = headerPos;
        init();
    }

    /**
     * Rebinds everything because every header row shows this text.
     */
    public void setName(String name) {
        this.name = name;
        notifyDataSetChanged();
    }

    // 初始化isSelected的数据
    public void init() {
        // Keys run from 1 to list.size(), matching the content positions that follow a header at
        // position 0; a list of 3 gives keys 1, 2, 3, all false. Call it again after the list
        // grows, or isSelected.get returns null for the new positions and unboxing it throws.
        isSelected = new HashMap<Integer, Boolean>();
        // 从第一个数据开始，全部设置成未选中状态
        for (int i = 1; i < list.size() + 1; i++) {
            isSelected.put(i, false);
        }
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItem1Listener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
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

        // Dispatches on the holder class rather than on the view type.
        if (holder instanceof PartsListAdapter.TitleHolder) {
            ((TitleHolder) holder).tv_title.setText(name);
        } else if (holder instanceof PartsListAdapter.ContentHolder) {
            // Only positions 1 to list.size() are bound. With a list of 3 and two headers the
            // count is 5, so position 4 fails this check and keeps whatever a recycled holder
            // showed before.
            if (position < list.size() + 1) {
            ((ContentHolder) holder).tv_text1.setText(list.get(position - 1).getName());
            //根据isSelected来设置选中状态
            if (isSelected.get(position)) {
                ((ContentHolder) holder).img1.setVisibility(View.VISIBLE );
                ((ContentHolder) holder).rel.setBackgroundResource(R.drawable.shape_shaixuan_select_bg);
            } else {
                ((ContentHolder) holder).img1.setVisibility(View.INVISIBLE );
                ((ContentHolder) holder).rel.setBackgroundResource(R.drawable.shape_shaixuan_re_bg);
            }
            ((ContentHolder) holder).rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the material and its adapter position, which is also its key in
                    // isSelected.
                    listener.onItemClickListener(view, list.get(position - 1),position);
                }
            });
            }
        }

    }


    @Override
    public int getItemCount() {
        // Each header adds one position, e.g. 5 materials and 2 headers give 7 rows.
        return list.size() + headerPos.size();
    }

    /**
     * 重写方法，处理header的占位问题
     */
    @Override
    public int getItemViewType(int position) {
        // Linear scan of headerPos, so a position listed twice is still one header.
        for (int i = 0; i < headerPos.size(); i++) {
            if (position == headerPos.get(i)) {
                return HeaderViewType;
            }
        }
        return ContentViewType;
    }

    /**
     * RecyclerView重点关注的方法，控制标题头占满一行
     * onAttachedToRecyclerView()方法在RecyclerView.setAdapter()时被触发。
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // With other layout managers the span lookup is not set, and headers take one cell like
        // any other item.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, a header takes 3 cells and a material takes 1.
                    return getItemViewType(position) == HeaderViewType ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }


    //标题holder
    public class TitleHolder extends RecyclerView.ViewHolder {
        /**
         * Set to the shared name on every bind.
         */
        private TextView tv_title;

        public TitleHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    //内容holder
    public class ContentHolder extends RecyclerView.ViewHolder {

        /**
         * Gets the selected or unselected background on bind and takes the row's click.
         */
        private RelativeLayout rel;
        private TextView tv_text1;
        private ImageView img1;

        public ContentHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            rel = itemView.findViewById(R.id.rel);
            tv_text1 = itemView.findViewById(R.id.tv_text1);
            img1 = itemView.findViewById(R.id.iv_img1);

        }
    }


}
