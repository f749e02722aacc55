package com.zaldatia.kkl.adapter;

import android.content.Context;

import java.util.List;

/**
 * Photo grid over image paths given as Objects (each is loaded by Glide as it is).
 */
public class GridViewImageApapter extends GridViewAdapter {

    public GridViewImageApapter(Context context, List<Object> list) {
        super(context, list);
    }
}
