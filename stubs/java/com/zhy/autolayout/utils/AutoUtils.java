// Stand-in for AutoLayout (com.zhy:autolayout), which is not served here.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scales a view's own sizes, given in design pixels, to the screen.
 */
public class AutoUtils {

    private static int sDesignWidth;

    /**
     * Scales the view's layout width and height (when set in pixels) and its margins by
     * screen width / design width. Call it once per view, as the holders do when created.
     */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        float scale = view.getResources().getDisplayMetrics().widthPixels / (float) designWidth(view.getContext());
        if (lp.width > 0) {
            lp.width = Math.round(lp.width * scale);
        }
        if (lp.height > 0) {
            lp.height = Math.round(lp.height * scale);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = Math.round(mlp.leftMargin * scale);
            mlp.topMargin = Math.round(mlp.topMargin * scale);
            mlp.rightMargin = Math.round(mlp.rightMargin * scale);
            mlp.bottomMargin = Math.round(mlp.bottomMargin * scale);
        }
        view.setLayoutParams(lp);
    }

    /** The manifest's meta-data design_width, read once. */
    private static int designWidth(Context context) {
        if (sDesignWidth == 0) {
            try {
                // An Integer or a String, depending on who parsed the manifest.
                sDesignWidth = Integer.parseInt(String.valueOf(context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.get("design_width")));
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return sDesignWidth;
    }
}
