/*
 * Generic RecyclerView adapter base holding a context, an inflater built from that context, an
 * untyped item list and a flag isDo. The item count follows the list size, while
 * onCreateViewHolder here returns null and binding does nothing.
 */
package com.zaldatia.kkl.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public class BaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public LayoutInflater mInflater;
    public Context context;
    public List<Object> listDatas;
    public boolean isDo;

    public BaseAdapter(Context context,List<Object> listDatas,boolean isDo){
        init(context,listDatas,isDo);
    }

    void init(Context context,List<Object> listDatas,boolean isDo){
        this.context = context;
        // The list is stored by reference, not copied, so the caller's later changes show up in
        // getItemCount.
        this.listDatas = listDatas;
        mInflater = LayoutInflater.from(context);
        this.isDo = isDo;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {

    }

    @Override
    public int getItemCount() {
        return listDatas.size();
    }

}
