/*
 * Each call to create builds a new OkHttpClient, so services created separately share no
 * connection pool, and they share interceptors only where the configs list the same instances.
 */
package lib.base.network

import lib.base.network.config.RetrofitConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds Retrofit services: OkHttp with the config's timeout and interceptors, Rx 2 call
 * adapters, the config's converters first and Gson last (so an XML converter keeps its types).
 */
class RetrofitClient {
    companion object {
        fun <T> create(config: RetrofitConfig<T>): T {
            val client = OkHttpClient.Builder()
                .connectTimeout(config.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(config.timeout, TimeUnit.MILLISECONDS)
            // Application interceptors run in list order once per call. Network interceptors sit
            // nearer the wire and see redirects and retries as separate requests.
            config.interceptors.forEach { client.addInterceptor(it) }
            config.networkInterceptors.forEach { client.addNetworkInterceptor(it) }
            val builder = Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            config.converterFactories.forEach { builder.addConverterFactory(it) }
            builder.addConverterFactory(GsonConverterFactory.create())
            return builder.build().create(config.service)
        }
    }
}
