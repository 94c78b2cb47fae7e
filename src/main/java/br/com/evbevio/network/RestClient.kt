/*
 * Builds one shared Retrofit client and hands out its StrategyService implementation. The client
 * runs on OkHttp with the auth interceptor and 30-second timeouts, returns Rx Singles and parses
 * JSON with Gson.
 */
package br.com.evbevio.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RestClient {

    /**
     * Created on first access and reused afterwards, so api.url must be set before the first
     * restClientInstance call to have any effect.
     */
    private val restClient: StrategyService by lazy {
        return@lazy build().create(StrategyService::class.java)
    }

    fun restClientInstance(): StrategyService = restClient

    internal fun build(): Retrofit {
        return Retrofit
            .Builder()
            .client(OkHttpClient().okHttpClient())
            // The api.url system property, when set, points the app at another server.
            .baseUrl(System.getProperty("api.url", "https://service.example/"))
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.create()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Starts from a fresh OkHttpClient's builder, and each of connect, read and write may wait up
     * to 30 seconds.
     */
    private fun OkHttpClient.okHttpClient(): OkHttpClient {
        return newBuilder()
            .addInterceptor(AuthInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private fun httpLoggingInterceptor() = HttpLoggingInterceptor().apply {
        setLevel(HttpLoggingInterceptor.Level.HEADERS)
        setLevel(HttpLoggingInterceptor.Level.BODY)
    }
}
