package app.coroutine

import kotlin.coroutines.Continuation

/**
 * A continuation that keeps the one it completes into.
 */
abstract class BaseContinuation(val completion: Continuation<Any?>?) : Continuation<Any?>
