/*
 * Shows a list of options in a RecyclerView, one row per option with the option label in its text
 * view. A tap on that text view passes the tapped option to the listener set through
 * setOnItemClickListener. The list is held by reference, so changes the caller makes appear only
 * after it notifies the adapter.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemListener;
import com.zaldatia.kkl.model.ExceptionResult;

import java.util.List;

/**
 * One row per option, showing its label. A tap reports the option (ExceptionResult.DataBean).
 */
public class ExceptionListAdapter extends RecyclerView.Adapter<ExceptionListAdapter.ViewHolder> {

    private Context mContext;
    private List<ExceptionResult.DataBean> list;
    private OnItemListener listener;

    public ExceptionListAdapter(Context context, List<ExceptionResult.DataBean> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Set this before any row can be tapped, because the click handler calls the listener
     * directly.
     */
    public void setOnItemClickListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exception_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_text.setText(list.get(position).getLabel());
        holder.tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option is looked up from the list at tap time, using the position captured
                // when the row was bound, so the listener gets whatever the list holds at that
                // index then.
                listener.onItemClickListener(view, list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_text;

        public ViewHolder(View itemView) {
            super(itemView);
            // The view is looked up once per holder and reused on every bind, so binding does not
            // search the view tree.
            tv_text = itemView.findViewById(R.id.tv_text);
        }
    }
}
