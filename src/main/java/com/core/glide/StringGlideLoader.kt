package com.core.glide

import java.io.InputStream
import w3.f
import w3.n_2
import w3.o_2
import w3.r

class StringGlideLoader(urlLoader: n_2<f, InputStream>)
    : x3.a_2<String>(urlLoader) {

    /**
     * Returns true for every String, empty ones included.
     */
    override fun a(model: String): Boolean {
        return true
    }

    class StringGlideLoaderFactory : o_2<String, InputStream> {
        override fun b(multiFactory: r): n_2<String, InputStream> {
            // Each call builds a new StringGlideLoader around the registry's f to InputStream
            // loader.
            return StringGlideLoader(multiFactory.c(f::class.java, InputStream::class.java))
        }
    }

}
