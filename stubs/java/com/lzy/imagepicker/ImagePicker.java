// Stand-in for the image picker library (com.lzy.imagepicker), which is not served here.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

/**
 * Process-wide picker settings. Only the select limit and the image loader take effect: the
 * stand-in hands picking to the device's picker or camera, which neither crops nor resizes.
 */
public class ImagePicker {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int RESULT_CODE_BACK = 1005;

    private static final ImagePicker INSTANCE = new ImagePicker();

    private int selectLimit = 9;
    private ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Accepted and ignored: the camera is always offered through the "TAKE" extra. */
    public void setShowCamera(boolean showCamera) {
    }

    /** Accepted and ignored: no cropping. */
    public void setCrop(boolean crop) {
    }

    /** Accepted and ignored: no cropping. */
    public void setSaveRectangle(boolean saveRectangle) {
    }

    /** Accepted and ignored: no cropping. */
    public void setStyle(CropImageView.Style style) {
    }

    /** Accepted and ignored: no cropping. */
    public void setFocusWidth(int focusWidth) {
    }

    /** Accepted and ignored: no cropping. */
    public void setFocusHeight(int focusHeight) {
    }

    /** Accepted and ignored: images are returned as picked. */
    public void setOutPutX(int outPutX) {
    }

    /** Accepted and ignored: images are returned as picked. */
    public void setOutPutY(int outPutY) {
    }
}
