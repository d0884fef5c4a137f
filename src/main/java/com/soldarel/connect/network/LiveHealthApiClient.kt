package com.soldarel.connect.network

import com.soldarel.connect.BuildConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the services of the lab-order service (BuildConfig.LAB_BASE_URL), with RxJava2 calls and
 * Gson bodies. That service is identified by the lab token in its paths, so the app's own
 * credentials are not sent to it.
 */
object LiveHealthApiClient {

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BuildConfig.LAB_BASE_URL)
            .client(OkHttpClient.Builder().build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> createService(serviceClass: Class<T>): T = retrofit.create(serviceClass)
}
