// Stand-in for AutoLayout (com.zhy:autolayout), which is not served here.
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The design size read from the manifest's meta-data design_width and design_height.
 */
public class AutoLayoutConifg {

    private static final String KEY_DESIGN_WIDTH = "design_width";
    private static final String KEY_DESIGN_HEIGHT = "design_height";

    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private int mDesignWidth;
    private int mDesignHeight;

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    /** Reads the design size once; throws when the manifest does not declare it. */
    public void init(Context context) {
        if (mDesignWidth > 0 && mDesignHeight > 0) {
            return;
        }
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        int width = readInt(meta, KEY_DESIGN_WIDTH);
        int height = readInt(meta, KEY_DESIGN_HEIGHT);
        if (width <= 0 || height <= 0) {
            throw new RuntimeException("you must set " + KEY_DESIGN_WIDTH + " and " + KEY_DESIGN_HEIGHT
                    + " in your manifest file.");
        }
        mDesignWidth = width;
        mDesignHeight = height;
    }

    /** The value may arrive as an Integer or as a String, depending on who parsed the manifest. */
    private static int readInt(Bundle meta, String key) {
        Object value = meta == null ? null : meta.get(key);
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getDesignWidth() {
        return mDesignWidth;
    }
}
