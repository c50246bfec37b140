package kr.ai.autofarm.network

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit service of the app. The server address is the system property
 * "autofarm.server.url" and defaults to the farm server on this machine; the service is built
 * again when that setting changes. Callbacks are posted to the main thread.
 */
object RetrofitClient {

    /**
     * Retrofit needs a base URL ending in "/" for relative paths such as "login". Without it,
     * build() throws.
     */
    private const val DEFAULT_SERVER_URL = "http://localhost:8080/"

    private var baseUrl: String? = null
    private var service: ApiService? = null

    /**
     * Java callers see this as instance(). It does the same work as getInstance().
     */
    val instance: ApiService
        @JvmName("instance") get() = getInstance()

    fun getInstance(): ApiService {
        // The property is read on every call, so changing it takes effect on the next request.
        val url = System.getProperty("autofarm.server.url") ?: DEFAULT_SERVER_URL
        if (service == null || url != baseUrl) {
            service = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(ApiService::class.java)
            baseUrl = url
        }
        return service!!
    }
}
