/*
 * Maps each Dict to its name in list order, so the position the listener receives also indexes the
 * original products list.
 */
package com.zaldatia.kkl.view;

import android.app.Activity;

import com.zaldatia.kkl.model.Dict;

import java.util.ArrayList;
import java.util.List;

/**
 * SelectDialog that lists the names of the given products.
 */
public class SelectProductDialog extends SelectDialog {

    public SelectProductDialog(Activity activity, int theme, SelectDialog.SelectDialogListener listener, List<Dict> products) {
        super(activity, theme, listener, namesOf(products));
    }

    /**
     * Must be static because it runs before the super constructor call. A null list throws here.
     */
    private static List<String> namesOf(List<Dict> products) {
        List<String> names = new ArrayList<>();
        for (Dict dict : products) {
            names.add(dict.getName());
        }
        return names;
    }
}
