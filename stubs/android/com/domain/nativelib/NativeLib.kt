// Stand-in for the app's native library (libnative-lib.so), which is not part of this project:
// it holds the addresses of the app's servers and scraper sites under their names. This stand-in
// returns the address set for each name in the system property "nativelib.<name>" and decodes
// nothing.
package com.domain.nativelib

import android.content.Context

class NativeLib {
    fun getProviderUrl(name: String): String = System.getProperty("nativelib.$name", "")

    fun sayHello(context: Context) {}
}
