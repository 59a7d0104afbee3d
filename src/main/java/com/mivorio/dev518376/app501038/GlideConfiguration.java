/*
 * Glide module whose only setting asks Glide to decode images in ARGB_8888, full 32-bit colour.
 */
package com.mivorio.dev518376.app501038;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Registers no custom loaders or decoders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
