// Stand-in for the image picker library (com.lzy.imagepicker), which is not served here.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * How the picker's screens load an image (a file path or a URL) into a view.
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
