// Stand-in for the image picker library (com.lzy.imagepicker), which is not served here.
package com.lzy.imagepicker.view;

/**
 * Only the crop frame shapes; this stand-in does not crop.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
