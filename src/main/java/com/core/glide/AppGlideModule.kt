package com.core.glide

import android.content.Context
import com.bumptech.glide.c_2
import com.bumptech.glide.g_2
import java.io.InputStream

class AppGlideModule : g4.a_2() {

    override fun b(context: Context, builder: c_2, registry: g_2) {
        // Routes every String model through StringGlideLoader to an InputStream.
        registry.a(String::class.java, InputStream::class.java, StringGlideLoader.StringGlideLoaderFactory())
    }

}
