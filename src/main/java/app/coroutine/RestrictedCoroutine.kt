/*
 * Base for continuations whose context is always the empty coroutine context; construction throws
 * IllegalArgumentException when a non-null completion carries any other context.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class RestrictedCoroutine(completion: Continuation<Any?>?) : BaseContinuation(completion) {

    init {
        require(completion == null || completion.context == EmptyCoroutineContext) { "Coroutines with restricted suspension must have EmptyCoroutineContext" }
    }

    final override val context: CoroutineContext get() = EmptyCoroutineContext
}
