// Stand-in for the Duktape JS engine (com.squareup.duktape:duktape-android), whose native library can't be had here: it hands the script to Mozilla Rhino (org.mozilla:rhino 1.7.15).
package com.squareup.duktape

import java.io.Closeable
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

/**
 * A JavaScript engine: [evaluate] runs a script and gives its last value as a Java value
 * (String, Double, Boolean, or null).
 */
class Duktape private constructor() : Closeable {
    private val context: Context = Context.enter().apply {
        optimizationLevel = -1
        languageVersion = Context.VERSION_ES6
    }
    private val scope: ScriptableObject = context.initStandardObjects()

    fun evaluate(script: String): Any? = evaluate(script, "?")

    fun evaluate(script: String, fileName: String): Any? {
        // A script error here throws one of Rhino's exceptions, not the DuktapeException the real
        // library throws.
        val result = context.evaluateString(scope, script, fileName, 1, null)
        return if (result == null || Undefined.isUndefined(result)) null else Context.jsToJava(result, Any::class.java)
    }

    override fun close() {
        Context.exit()
    }

    companion object {
        fun create(): Duktape = Duktape()
    }
}
