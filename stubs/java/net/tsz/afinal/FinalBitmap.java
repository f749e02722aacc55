// Stand-in for afinal's FinalBitmap (net.tsz.afinal), which is not served here; it hands on to Glide.
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image URL into an ImageView through Glide.
 */
public class FinalBitmap {

    private final Context mContext;

    private FinalBitmap(Context context) {
        mContext = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(View imageView, String uri) {
        Glide.with(mContext).load(uri).into((ImageView) imageView);
    }
}
