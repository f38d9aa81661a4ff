/*
 * Builds, without running, the request for the signed-in Real-Debrid user; the caller executes or
 * enqueues the returned call.
 */
package debrid

import com.domain.network.api.realdebrid.model.RealDebridUserInfor
import javax.inject.Inject
import repository.RealDebridApi
import retrofit2.Call

/**
 * Reads the signed-in Real-Debrid user.
 */
class LoginUseCase @Inject constructor(private val api: RealDebridApi) {
    fun getUserSetting(): Call<RealDebridUserInfor> = api.service.getUser()
}
