/*
 * Builds Retrofit service proxies that share one OkHttp setup. Every request gets fixed JSON
 * headers, then a "token" header read from SharedPreferencesManager at send time, then body-level
 * logging that hides token lines. create(baseUrl, service) reuses one Retrofit.Builder and sets
 * its base URL before each build. The overload that takes a listener swaps in a derived client
 * that wraps each network response body in ProgressResponseBody. responseBodyFnc turns request
 * objects into JSON bodies, and one shared instance is reached through INSTANCE.
 */
package com.selretro.yingdai.client

import com.google.gson.GsonBuilder
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.tools.EasyLog
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ClientToken {
    /**
     * Both values are in seconds: this one sets the connect and write timeouts, and
     * DEFAULT_READ_TIME_OUT sets the read timeout.
     */
    private val DEFAULT_TIME_OUT = 120
    private val DEFAULT_READ_TIME_OUT = 120

    /**
     * Fixed headers; the token header is added on each request by the interceptor after this one,
     * so a token saved later is sent.
     */
    private val commonInterceptor =
            HttpCommonInterceptor.Builder()
                    .addHeaderParams("Content-Type", "application/json;charset=utf-8")
                    .addHeaderParams("Connection","keep-alive")
                    .addHeaderParams("Accept","*/*")
                    .build()

    // 不输出 token 请求头
    private var logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
        if (!it.startsWith("token:", ignoreCase = true)) {
            EasyLog.DEFAULT.e(it)
        }
    }).setLevel(HttpLoggingInterceptor.Level.BODY)

    /**
     * Application interceptors run in the order they are added, so the logger sees the fixed
     * headers and the token header. The token is loaded on every request, falls back to "" when
     * none is saved, and header() replaces any token header already set.
     */
    private val builder =
            OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIME_OUT.toLong(), TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIME_OUT.toLong(), TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(commonInterceptor)
                    .addInterceptor { chain ->
                        chain.proceed(chain.request().newBuilder()
                                .header("token", SharedPreferencesManager.loadString("TOKEN", ""))
                                .build())
                    }
                    .addInterceptor(logging)

    /**
     * The OkHttp client is built once here, so every create call without a listener shares it. The
     * base URL is left unset until create supplies one.
     */
    private val mRetrofitBuilder =
            Retrofit.Builder()
                    .client(builder.build())
                    .addCallAdapterFactory(
                            RxJava2CallAdapterFactory
                                    .create())
                    .addConverterFactory(GsonConverterFactory.create())

    //构建单例
    companion object {
        // ClientToken is constructed on first access to INSTANCE, and the lock means concurrent
        // first calls still get one instance.
        val INSTANCE: ClientToken by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ClientToken() }
    }

    fun <S> create(baseUrl: String, service: Class<S>): S {
        val retrofit = mRetrofitBuilder.baseUrl(baseUrl).build()
        return retrofit.create(service)
    }

    fun <S> create(baseUrl: String, service: Class<S>,listener: OnProgressResponseListener): S {
        // This builds a separate client from the shared builder, with the progress interceptor added.
        val client = builder.build().newBuilder().addNetworkInterceptor(object : Interceptor{
            override fun intercept(chain: Interceptor.Chain): Response? {
                EasyLog.newBuilder("start intercept")
                val response = chain.proceed(chain.request())
                // A network interceptor sees the raw response from the wire, so the progress
                // wrapper counts the bytes as they arrive.
                return response.newBuilder()?.body(ProgressResponseBody(response.body(),listener))?.build()
            }
        }).build()
        // The Retrofit is rebuilt with the derived client, which keeps the RxJava2 adapter and
        // Gson converter from the shared builder.
        val retrofit = mRetrofitBuilder.baseUrl(baseUrl).build().newBuilder().client(client).build()
        return retrofit.create(service)
    }

    fun responseBodyFnc(params: Any): RequestBody {
        // serializeNulls writes null fields as JSON null instead of omitting them, so an object
        // whose name is null yields {"name":null}.
        val gson = GsonBuilder().serializeNulls().create()
        return RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(params))
    }
}
