/*
 * Callers tell the states apart with a when over the sealed hierarchy, and Loading.Started and
 * Finished bracket the work.
 */
package resource

/**
 * What a use case emits: progress, a result, or the failure that ended it.
 */
sealed class Resource<out T> {
    class Success<out T>(val data: T) : Resource<T>()

    class Failure(val error: Throwable) : Resource<Nothing>()

    sealed class Loading : Resource<Nothing>() {
        object Started : Loading()
        object Finished : Loading()
    }
}

/**
 * These aliases let callers write Success, Failure and Loading unqualified.
 */
typealias Success<T> = Resource.Success<T>

typealias Failure = Resource.Failure

typealias Loading = Resource.Loading
