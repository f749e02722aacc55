/*
 * Marks the app's Glide module so the annotation processor generates the app's Glide API; it adds
 * no options of its own.
 */
package com.zaldatia.kkl;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

}
