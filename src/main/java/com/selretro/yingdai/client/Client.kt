/*
 * Configures one shared OkHttp client and Retrofit builder, then produces Retrofit service proxies
 * and JSON or multipart request bodies from them. The init block puts a header interceptor, a
 * basic logging interceptor and the timeouts into builder. It then seeds mRetrofitBuilder with the
 * resulting client plus RxJava2 and Gson factories. Each create() call sets a base URL on that
 * shared Retrofit builder, and the progress variant clones the client to add a network interceptor
 * that wraps response bodies. The body helpers serialize objects to JSON, or add the stored token
 * as a form field beside uploaded files.
 */
package com.selretro.yingdai.client

import com.google.gson.GsonBuilder
import com.selretro.yingdai.manager.SharedPreferencesManager
import com.selretro.yingdai.tools.EasyLog
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

class Client private constructor() {

    /**
     * Used for both the connect and write timeouts, in seconds, as applied in init.
     */
    private val DEFAULT_TIME_OUT = 120

    //这个是读取数据超时的限制
    private val DEFAULT_READ_TIME_OUT = 120


    private val commonInterceptor: HttpCommonInterceptor
    private var logging: HttpLoggingInterceptor
    private val builder: OkHttpClient.Builder
    private val mRetrofitBuilder: Retrofit.Builder

    /**
     * 创建服务实例
     */
    fun <S> create(baseUrl: String, service: Class<S>): S {
        // Each call builds a new Retrofit from the shared builder with this base URL.
        val retrofit = mRetrofitBuilder
            .baseUrl(baseUrl)
            .build()

        return retrofit.create(service)
    }


    init {
        //构造请求头
        commonInterceptor = HttpCommonInterceptor.Builder()
            .addHeaderParams("Content-Type", "application/json;charset=utf-8")//设置允许请求json数据
            .addHeaderParams("Connection", "keep-alive")
            .addHeaderParams("Accept", "*/*")
            .build()

        // Logs request and response lines only, without bodies, at error level.
        logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            EasyLog.DEFAULT.e(
                message
            )
        }).setLevel(HttpLoggingInterceptor.Level.BASIC)

        //自定义OkHttpClient
        //设置超时时间等等
        builder = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIME_OUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(DEFAULT_READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(commonInterceptor)
            .addInterceptor(logging)

        // builder.build() fixes the client that mRetrofitBuilder uses, so later changes to builder
        // do not reach it.
        mRetrofitBuilder = Retrofit.Builder().client(builder.build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//添加rx适配器
            .addConverterFactory(GsonConverterFactory.create())//添加Gson转化器
    }

    companion object {

        /**
         * Synchronized lazy initialization means concurrent first calls still share one Client.
         */
        val INSTANCE: Client by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Client() }
    }


    /**
     * 创建服务实例，并在响应上报告进度
     */
    fun <S : Any> create(baseUrl: String, service: Class<S>, listener: OnProgressResponseListener): S {
        // This builds a separate client from the shared builder, with the progress interceptor added.
        val client = builder.build().newBuilder().addNetworkInterceptor(object : Interceptor {
            // As a network interceptor this runs at network level, and it replaces each response
            // body with a ProgressResponseBody given the listener, so the body Retrofit reads is
            // the wrapper.
            override fun intercept(chain: Interceptor.Chain): Response? {
                EasyLog.newBuilder("start intercept")
                val originalResponse = chain.proceed(chain.request())
                return originalResponse.newBuilder()?.body(
                    ProgressResponseBody(
                        originalResponse.body(),
                        listener
                    )
                )?.build()
            }
        }).build()

        // newBuilder().client(client) swaps in the progress client while keeping the converter and
        // call adapter factories from mRetrofitBuilder.
        val retrofit = mRetrofitBuilder
            .baseUrl(baseUrl)
            .build()
            .newBuilder()
            .client(client)
            .build()

        return retrofit.create(service)
    }

    /**
     * object 转 requestBody
     */
    fun responseBodyFnc(params: Any): RequestBody {
        // serializeNulls keeps null fields as explicit JSON nulls instead of dropping them; for
        // example, a field b = null yields {"b":null}.
        val gson = GsonBuilder().serializeNulls().create()
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            gson.toJson(params)
        )
    }
    /**
     * 单文件上传
     * fileName 文件名
     * filePath 文件路径
     */
    fun responseBodyFncFile (filePath: String,fileName:String):RequestBody{
        // The form holds the stored token and one part named "file" whose filename is fileName;
        // the file itself is read from filePath when the body is written.
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", SharedPreferencesManager.loadString("TOKEN", ""))
            .addFormDataPart("file", fileName,RequestBody.create(
                MediaType.parse("multipart/form-data"), File(filePath)
            ))
            .build()

        return requestBody
    }
    /**
     * 动态多文件上传
     * filePaths-> List<String>
     */
    fun responseBodyMoreFncFile(filePaths:List<String>):RequestBody{
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("token", SharedPreferencesManager.loadString("TOKEN", ""))
        // Parts are named file[0], file[1] and so on, in list order. Each filename is the current
        // time in milliseconds plus .jpg, so files added in the same millisecond share a name. An
        // empty list sends only the token.
        filePaths.forEachIndexed { index, s ->
            builder.addFormDataPart("file[$index]", System.currentTimeMillis().toString()+".jpg",RequestBody.create(
                MediaType.parse("multipart/form-data"), File(s)
            ))
        }
        return builder.build()
    }

}
