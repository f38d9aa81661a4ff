/*
 * Resumes a coroutine that awaits a Retrofit call with a non-null body. A success with a body
 * resumes with that body, and every other outcome resumes with an exception.
 */
package retrofit2

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * The continuation must be resumed only once, and Retrofit calls exactly one of the two methods
 * per enqueued call.
 */
class AwaitCallback(
    val a: CancellableContinuation<Any>
) : Callback<Any> {

    /**
     * Network errors and cancellation of the call arrive here.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {
        a.resumeWithException(t)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            val body = response.body()
            // A successful response with no body breaks the non-null result type, so it becomes an
            // exception naming the interface method.
            if (body == null) {
                // This throws if the request carries no Invocation tag.
                val invocation = call.request().tag(Invocation::class.java)!!
                val method = invocation.method()
                val e = KotlinNullPointerException("Response from " + method.declaringClass.name + "." + method.name + " was null but response body type was declared as non-null")
                a.resumeWithException(e)
            } else {
                a.resume(body)
            }
        } else {
            // Any non-2xx status resumes with HttpException.
            a.resumeWithException(HttpException(response))
        }
    }

}
