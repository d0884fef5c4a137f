package com.soldarel.connect.network

import com.soldarel.connect.base.App
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed-in user's credentials to every request: "api-key" carries App.apiKey and
 * "Authorization" carries App.authToken. Before sign-in (or after sign-out) both are empty and no
 * header is sent.
 */
internal class AuthHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        if (App.apiKey.isNotEmpty()) {
            builder.header(HEADER_API_KEY, App.apiKey)
        }
        if (App.authToken.isNotEmpty()) {
            builder.header(HEADER_AUTHORIZATION, App.authToken)
        }
        return chain.proceed(builder.build())
    }

    companion object {
        const val HEADER_API_KEY = "api-key"
        const val HEADER_AUTHORIZATION = "Authorization"
    }
}
