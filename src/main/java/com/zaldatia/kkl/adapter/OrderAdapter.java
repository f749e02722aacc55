/*
 * Binds push messages to item_message rows. The only interaction it handles is a tap on the delete
 * view, which it routes to the listener set with setOnItemChildClickListener. The adapter never
 * removes rows itself: the listener receives the row position, and it must change the list and
 * notify the adapter. The list is held by reference.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildClickListener;
import com.zaldatia.kkl.model.MiMessage;
import com.zaldatia.kkl.utils.DateUtils;

import java.util.List;

/**
 * Push messages: title, time, content and a delete button. The delete tap reports the row
 * position as an Integer object, with R.id.tv_delete as the id.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private Context mContext;
    private List<MiMessage> list;
    private OnItemChildClickListener mChildListener;

    public OrderAdapter(Context context, List<MiMessage> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Set this before a delete tap can happen, because the click handler calls the listener
     * directly.
     */
    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        mChildListener = itemChildClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MiMessage message = list.get(position);
        holder.tv_title.setText(message.getTitle());
        holder.tv_content.setText(message.getContent());
        // The message time is a long timestamp formatted by DateUtils.timesTampToStringOfLong.
        holder.tv_time.setText(DateUtils.timesTampToStringOfLong(message.getTime()));
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position at tap time, so rows shifted by an earlier delete report correctly.
                int pos = holder.getAdapterPosition();
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed
                // or before a pending layout; it is passed on as it is. R.id.tv_delete tells the
                // listener which child was tapped.
                mChildListener.onItemChildClick(view, Integer.valueOf(pos), R.id.tv_delete);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_time;
        private TextView tv_delete;

        /**
         * All four views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }
}
