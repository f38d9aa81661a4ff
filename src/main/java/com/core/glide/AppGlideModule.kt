/*
 * Registers the String-to-InputStream loader ahead of the loaders Glide already has for those
 * types.
 */
package com.core.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import java.io.InputStream

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {

    override fun registerComponents(context: Context, builder: Glide, registry: Registry) {
        registry.prepend(String::class.java, InputStream::class.java, StringGlideLoader.StringGlideLoaderFactory())
    }

}
