/*
 * Resumes an awaiting coroutine with the whole Retrofit Response, so the caller reads the status,
 * headers and error body itself.
 */
package retrofit2

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class AwaitResponseCallback(
    val a: CancellableContinuation<Response<Any>>
) : Callback<Any> {

    /**
     * Network errors and cancellation resume with the exception.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {
        a.resumeWithException(t)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // Every status code, including errors, resumes normally with the raw response. Only
        // transport failures throw.
        a.resume(response)
    }


}
