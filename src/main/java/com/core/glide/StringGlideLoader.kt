/*
 * Lets Glide load a String model by treating the string itself as the URL and handing it to the
 * registry's GlideUrl loader for fetching. The factory below is what the module registers, and
 * Glide asks it for loaders.
 */
package com.core.glide

import java.io.InputStream
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader

class StringGlideLoader(urlLoader: ModelLoader<GlideUrl, InputStream>)
    : BaseGlideUrlLoader<String>(urlLoader) {

    override fun handles(model: String): Boolean {
        return true
    }

    /**
     * The model passes through unchanged, so width, height and options never alter the requested
     * address.
     */
    override fun getUrl(model: String, width: Int, height: Int, options: Options): String = model

    class StringGlideLoaderFactory : ModelLoaderFactory<String, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            // Each call builds a new StringGlideLoader around the registry's GlideUrl to InputStream
            // loader.
            return StringGlideLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))
        }

        override fun teardown() {}
    }

}
