package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.RoomEventFactory
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds one Retrofit for the server url of RepositoryCenter.serverConfig and caches the services
 * created from it. updateServerUrl drops both, so later services use the new url.
 */
internal class RetrofitServiceRepositoryImpl : RetrofitServiceRepository {

    private var serverUrl: String = RepositoryCenter.serverConfig.serverUrl

    private var retrofit: Retrofit = buildRetrofit(serverUrl)

    private val services = HashMap<Class<*>, Any>()

    /**
     * Every request names this device, so the room service can tell this client's waiting room
     * events (WaitingRoomMemberInfo.deviceId) from those of the same user elsewhere.
     */
    private val client: OkHttpClient
        get() = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("deviceId", DeviceId.value).build())
            }
            .build()

    @Synchronized
    override fun updateServerUrl(serverUrl: String) {
        if (this.serverUrl == serverUrl) {
            return
        }
        RoomLog.i(TAG, "update server url: $serverUrl")
        this.serverUrl = serverUrl
        retrofit = buildRetrofit(serverUrl)
        services.clear()
    }

    @Synchronized
    override fun <T> getService(type: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(type) { retrofit.create(type) as Any } as T
    }

    private fun buildRetrofit(url: String): Retrofit {
        // Retrofit needs a base url that ends with '/'.
        val baseUrl = if (url.endsWith("/")) url else "$url/"
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            // This Gson reads room and member properties and room events in their wire form.
            .addConverterFactory(GsonConverterFactory.create(RoomEventFactory.gson))
            .build()
    }

    companion object {
        private const val TAG = "RetrofitServiceRepository"
    }
}
