// Stand-in for the image picker library (com.lzy.imagepicker), which is not served here.
package com.lzy.imagepicker.view;

/**
 * Only the crop frame shape the app sets; this stand-in does not crop.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
