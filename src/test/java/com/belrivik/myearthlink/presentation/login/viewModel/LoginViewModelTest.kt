/*
 * Maps sign-in answers to UI states by running LoginViewModel over a real AuthApiUseCase and
 * AuthRepositoryImpl. The AuthApi is faked so that its login returns or throws a chosen answer.
 * signIn collects authApiState on the main dispatcher, triggers one login and expects exactly
 * Loading followed by one result. The table test pairs each HTTP status and body with the error
 * code the form acts on. The other test covers success, timeout and unexpected exceptions.
 */
package com.belrivik.myearthlink.presentation.login.viewModel

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.data.model.LoginResponse
import com.belrivik.myearthlink.data.network.api.AuthApi
import com.belrivik.myearthlink.data.repository.AuthRepositoryImpl
import com.belrivik.myearthlink.domain.usecase.AuthApiUseCase
import com.belrivik.myearthlink.domain.usecase.MfaUseCase
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.login.Steps
import com.belrivik.myearthlink.presentation.state.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.lang.reflect.Proxy
import java.net.SocketTimeoutException

/** How a sign-in answer becomes the state the form shows: AuthRepositoryImpl's codes through LoginViewModel. */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest : AppTest() {
    /**
     * Builds a Retrofit error response with the given status and JSON body; OkHttp's builder
     * requires a request, so a fixed login URL is attached.
     */
    private fun error(code: Int, body: String) = Response.error<LoginResponse>(
        ResponseBody.create(MediaType.get("application/json"), body),
        okhttp3.Response.Builder().code(code).message("answer").protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url("https://localhost:8443/consumer-auth/login").build()).build())

    /**
     * A successful login response whose cfs3 and hasEarthLinkEmail flags decide the outcome. Both
     * true gives Success, and cfs3 with no EarthLink email gives 5004.
     */
    private fun account(cfs3: Boolean, hasEarthLinkEmail: Boolean) = Response.success(LoginResponse(
        "token", "refresh", "session", "pri", cfs3 = cfs3, accountNumber = "1", userId = 1,
        tokenExpiration = 0, hasEarthLinkEmail = hasEarthLinkEmail))

    /** The states the view model shows after a sign-in the server answers with [answer]. */
    private fun signIn(answer: Any): UiState<LoginResponse> {
        // A dynamic proxy that answers null to every AuthApi method, so the object below need only
        // override login.
        val unused = Proxy.newProxyInstance(AuthApi::class.java.classLoader, arrayOf(AuthApi::class.java)) { _, _, _ -> null } as AuthApi
        val api = object : AuthApi by unused {
            @Suppress("UNCHECKED_CAST")
            override suspend fun login(email: String, password: String, deviceId: String, recaptchaToken: String?) =
                if (answer is Exception) throw answer else answer as Response<LoginResponse>
        }
        // The same fake serves as both APIs the repository takes; MFA support comes from the Koin
        // graph.
        val viewModel = LoginViewModel(AuthApiUseCase(AuthRepositoryImpl(api, api)), KoinJavaComponent.get(MfaUseCase::class.java))
        val states = mutableListOf<UiState<LoginResponse>>()
        val scope = CoroutineScope(Dispatchers.Main)
        // The collector is started and the looper idled before login, so neither emission is
        // missed.
        scope.launch { viewModel.authApiState.collect { states += it } }
        Steps.idle()
        viewModel.login("someone@example.com", "Password-1", null)
        // Exactly two states are expected: Loading, then the mapped result.
        assertTrue(StandIns.waitFor { states.size == 2 })
        // Cancelling stops this collector, so calls made later in a loop each start with a fresh
        // list.
        scope.cancel()
        assertEquals(UiState.Loading, states[0])
        return states[1]
    }

    @Test
    fun answersMapToTheCodesTheFormActsOn() {
        // Template for a 403 body carrying an MFA token and the enabled methods, filled in with
        // %s.
        val mfa = """{"authToken":"mfa-token","availableMfaMethods":{%s}}"""
        // For example, 403 with the SMS and authenticator methods becomes 5003, and 403 with no
        // methods or an unreadable body becomes 5001. A 423 becomes 423001, a 317 becomes 423123
        // and a 401 becomes 5001.
        val cases = listOf(
            error(403, mfa.format(""""mfaCQAEnabled":true,"mfaSMSEnabled":true""")) to 5002,
            error(403, mfa.format(""""mfaSMSEnabled":true,"mfaAuthenticatorEnabled":true""")) to 5003,
            error(403, mfa.format(""""mfaAuthenticatorEnabled":true""")) to 5005,
            error(403, mfa.format("")) to 5001,
            error(403, "not json") to 5001,
            error(423, "{}") to 423001,
            error(317, "{}") to 423123,
            error(401, "{}") to 5001,
            account(cfs3 = true, hasEarthLinkEmail = false) to 5004)
        for ((answer, code) in cases) {
            // The answer's text is the failure message, so a failing case shows which response it
            // was.
            assertEquals(answer.toString(), UiState.ConsumerAuthError(code), signIn(answer))
        }
        // The second factor is asked for with the token the 403 carried.
        signIn(error(403, mfa.format(""""mfaSMSEnabled":true""")))
        // A 403 that asks for a second factor stores its authToken for the MFA screens to use.
        assertEquals("mfa-token", PrefsManager.getTempAuthTokenMfa())
    }

    @Test
    fun successTimeoutAndOtherFailures() {
        assertTrue(signIn(account(cfs3 = true, hasEarthLinkEmail = true)) is UiState.Success)
        // A SocketTimeoutException from the API becomes TimeOut, not an error code.
        assertTrue(signIn(SocketTimeoutException()) is UiState.TimeOut)
        // Any other exception falls back to the repository's default code.
        assertEquals(UiState.ConsumerAuthError(5001), signIn(IllegalStateException("broken")))
    }
}
