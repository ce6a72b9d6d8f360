/*
 * Holds one Retrofit instance and the service proxies created from it, each built lazily on first
 * access. Every request goes through an OkHttp client with two interceptors: the first adds the
 * saved token as a header, and the second logs method, URL and status code. Responses are parsed
 * with Gson, and calls can return RxJava 2 types.
 */
package com.norvetia.muma.net

import com.norvetia.muma.data.config.Config
import com.norvetia.muma.module.imp.LogImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.net.api.ApiService
import com.norvetia.muma.net.api.BillService
import com.norvetia.muma.net.api.ConstellationService
import com.norvetia.muma.net.api.SquareService
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求管理：Retrofit 在第一次使用时创建。
 * 服务器地址取系统属性 muma.base.url，未设置时为 Config.BASE_URL。
 */
object RetrofitManager {

    /**
     * Built once, on first use, and the base URL property is read only then. Setting the property
     * afterwards changes nothing.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("muma.base.url", Config.BASE_URL))
            .client(okHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    val service: ApiService by lazy { retrofit.create(ApiService::class.java) }

    val billService: BillService by lazy { retrofit.create(BillService::class.java) }

    val squareService: SquareService by lazy { retrofit.create(SquareService::class.java) }

    private val constellationApi: ConstellationService by lazy { retrofit.create(ConstellationService::class.java) }

    fun getConstellationService(): ConstellationService = constellationApi

    private fun okHttpClient(): OkHttpClient = OkHttpClient.Builder()
        // 登录后保存的 token 放在请求头 token 中
        .addInterceptor(Interceptor { chain ->
            val token = Preferences.getToken()
            // With an empty token, the original request goes out with no token header.
            val request = if (token.isNotEmpty()) {
                chain.request().newBuilder().header("token", token).build()
            } else {
                chain.request()
            }
            chain.proceed(request)
        })
        // 记录每个请求的结果
        .addInterceptor(Interceptor { chain ->
            val request = chain.request()
            // Logs only after a response arrives, so a call that fails with an exception is not
            // logged. Added after the token interceptor, it sees the request with the header.
            val response = chain.proceed(request)
            LogImp.logHttpResponse("${request.method()} ${request.url()} -> ${response.code()}")
            response
        })
        .build()
}
