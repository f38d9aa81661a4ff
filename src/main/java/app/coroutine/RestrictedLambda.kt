/*
 * Restricted coroutine that is also a two-argument function object; without a completion it
 * renders as a lambda, otherwise it uses the base toString.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class RestrictedLambda(completion: Continuation<Any?>?) : RestrictedCoroutine(completion),
    FunctionBase<Any?> {

    final override val arity: Int = 2

    final override fun toString(): String {
        return if (completion == null) Reflection.renderLambdaToString(this) else super.toString()

    }
}
