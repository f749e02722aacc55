// Stand-in for the image picker library (com.lzy.imagepicker), which is not served here.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * A picked or shown image: its path (a file path or a URL) and its name.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
}
