/*
 * Fits invokeOnCancellation, so cancelling the coroutine awaiting a raw Response cancels its HTTP
 * call.
 */
package retrofit2

import kotlin.jvm.internal.Lambda

class AwaitResponseCancellation(private val call: Call<*>) : (Throwable?) -> Unit, Lambda<Unit>(1) {

    /**
     * The cause is ignored, and may be null. Every invocation cancels the wrapped call.
     */
    override operator fun invoke(e: Throwable?) {
        call.cancel()
    }
}
