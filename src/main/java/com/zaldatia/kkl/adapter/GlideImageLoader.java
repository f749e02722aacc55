package com.zaldatia.kkl.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.imagepicker.loader.ImageLoader;
import com.zaldatia.kkl.R;

/**
 * Image loader the image picker uses to draw thumbnails and previews, through Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // path is a local file path or a URL.
        Glide.with(activity).load(path)
                .apply(new RequestOptions().placeholder(R.drawable.img_downloads).error(R.drawable.img_downloads))
                .into(imageView);
    }
}
