/*
 * Adds fixed origin and version headers and the stored bearer token to each outgoing request. It
 * then calls the app's logout when the reply is 401 or the stored token is empty.
 */
package br.com.evbevio.network

import br.com.evbevio.application.MainApplication
import br.com.evbevio.util.getToken
import br.com.evbevio.util.logout
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class AuthInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request: Request = chain.request()
        val requestBuilder: Request.Builder = request.newBuilder()
        val context = MainApplication.application.applicationContext
        val token: String? = context.getToken()

        requestBuilder.addHeader(
            "X-Request-Origin",
            "mobile"
        )

        requestBuilder.addHeader(
            "Accept-version",
            "v2"
        )

        // The bearer header is left off when no token is stored, and for any URL containing
        // "audios", so those requests go out unauthenticated.
        if (!token.isNullOrEmpty() && !request.url().toString().contains("audios")) {
            requestBuilder.addHeader("Authorization", "Bearer $token")
        }

        val newRequest: Request = requestBuilder.build()

        val response: Response = chain.proceed(newRequest)

        val urlRequest = newRequest.url().toString()
        // URLs containing "login", "register" or "reset" skip the logout check, so a 401 from them
        // reaches the caller untouched.
        if (!urlRequest.contains("login") && !urlRequest.contains("register") && !urlRequest.contains("reset")) {
            checkToLogout(token, response)
        }

        return response

    }

    /**
     * A null token logs out only on a 401, while an empty token logs out whatever the status code
     * is.
     */
    private fun checkToLogout(token: String?, response: Response) {
        if (token != null) {
            if (token.isEmpty() || response.code() == 401) {
                val context = MainApplication.application.applicationContext
                context.logout()
            }
        } else {
            if (response.code() == 401) {
                val context = MainApplication.application.applicationContext
                context.logout()
            }
        }
    }
}
