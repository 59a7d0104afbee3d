package com.mivorio.dev518376.app501038;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    /**
     * Puts PREFER_ARGB_8888 on the builder. ARGB_8888 uses four bytes per pixel.
     */
    @Override
    public void a(GlideBuilder builder) {
        // Apply options to the builder here.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
