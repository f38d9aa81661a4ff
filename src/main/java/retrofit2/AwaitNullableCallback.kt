/*
 * Resumes a coroutine awaiting a call whose body may be null. Any 2xx resumes with the body, null
 * included, and anything else resumes with an exception.
 */
package retrofit2

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class AwaitNullableCallback(
    val a: CancellableContinuation<Any?>
) : Callback<Any> {

    /**
     * Network errors and the call's cancellation end here.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {
        a.resumeWithException(t)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            // A null body on success is passed through as null, not treated as an error.
            a.resume(response.body())
        } else {
            // Any non-2xx status resumes with HttpException.
            a.resumeWithException(HttpException(response))
        }
    }


}
