/*
 * Shows one cell per photo rule, with its title from list and a photo path from mData at the same
 * index. An empty path shows the add-photo image and hides the close button. Otherwise the path is
 * loaded through Glide with rounded corners and the close button reports its position to the child
 * listener. Tapping a cell reports its position to the item listener, which may be left unset.
 */
package com.zaldatia.kkl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldatia.kkl.GlideApp;
import com.zaldatia.kkl.R;
import com.zaldatia.kkl.listener.OnItemChildPosClickListener;
import com.zaldatia.kkl.model.NewOrderDetailResult;
import com.zaldatia.kkl.view.GlideRoundTransform;

import java.util.List;

public class PostPhotoAdapter extends RecyclerView.Adapter<PostPhotoAdapter.SelectedPicViewHolder> {
    /**
     * Drives the item count and supplies each cell's title.
     */
    private List<NewOrderDetailResult.DataBean.PicRulesBean.ItemsBeanXX> list;
    private Context mContext;
    /**
     * Photo path per cell; it needs at least as many entries as list, or binding a cell past its
     * end throws.
     */
    private List<String> mData;
    private OnRecyclerViewItemClickListener listener;
    private LayoutInflater mInflater;
    private boolean isAdded;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Called without a null check when the close button is tapped, so it needs to be set before a
     * photo is shown.
     */
    private OnItemChildPosClickListener childPosClickListener;
    public void setOnItemChildPosClickListener(OnItemChildPosClickListener childPosClickListener) {
        this.childPosClickListener = childPosClickListener;
    }

    public PostPhotoAdapter(Context context, List<String> data ,List<NewOrderDetailResult.DataBean.PicRulesBean.ItemsBeanXX> photoItemResultList) {
        mContext = context;
        list = photoItemResultList;
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.item_post_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        // The holder does all binding itself.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The cell count comes from the rules, not from the paths.
        return list.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_img;
        private TextView tv_title;
        private int clickPosition;
        private RelativeLayout rel_img;
        private ImageView iv_close;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_close=itemView.findViewById(R.id.iv_close);
        }

        public void bind(final int position) {
            // Set on every bind; the holder itself handles the tap using clickPosition.
            itemView.setOnClickListener(this);
            // Stored so onClick reports the position this holder was last bound to.
            clickPosition = position;
            String path = mData.get(position);
            tv_title.setText(list.get(position).getTitle());
            if (TextUtils.isEmpty(path)) {
                iv_close.setVisibility(View.GONE);
                // Clearing cancels any Glide load started by an earlier bind of this recycled
                // holder, which could otherwise finish later and replace the add-photo image.
                GlideApp.with(mContext).clear(iv_img);
                iv_img.setImageResource(R.drawable.img_add_photo);
            } else {
                //展示图片
                iv_close.setVisibility(View.VISIBLE);
                // The placeholder shows while loading and the same image shows if the load fails.
                GlideApp.with(mContext).load(path).placeholder(R.drawable.img_downloads).
                        transform(new GlideRoundTransform(mContext,3))
                        .error(R.drawable.img_downloads).into(iv_img);
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends no item, only the bound position and the close view id.
                        childPosClickListener.onItemChildClick(v,null,position,R.id.iv_close);
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            //条目点击事件
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }
    }

    /**
     * Lets the caller receive a cell tap with its adapter position.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
