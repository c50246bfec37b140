/*
 * Declares the farm server calls as Retrofit Call objects for RetrofitClient's service. Login and
 * the irrigation commands post form fields, reads pass pl as a query string, and the settings
 * update is a PATCH with pl in the path and a JSON body. Every call other than login is keyed by
 * pl.
 */
package kr.ai.autofarm.network

import kr.ai.autofarm.model.IrrigationLogResponse
import kr.ai.autofarm.model.PldataResponse
import kr.ai.autofarm.model.ServerResponse
import kr.ai.autofarm.model.SimpleResponse
import kr.ai.autofarm.model.VcsettingDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// 농장 서버 API
interface ApiService {

    // 로그인: 성공하면 사용자 정보와 최신 센서 데이터가 함께 온다
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("cell") cell: String, @Field("password") password: String): Call<ServerResponse>

    @GET("sensor/latest")
    fun getLatestSensorData(@Query("pl") pl: String): Call<ServerResponse>

    /**
     * The three irrigation commands differ only in path; each sends the single form field pl with
     * the farm's code.
     */
    @FormUrlEncoded
    @POST("irrigation/start")
    fun startIrrigation(@Field("pl") pl: String): Call<SimpleResponse>

    @FormUrlEncoded
    @POST("irrigation/pause")
    fun pauseIrrigation(@Field("pl") pl: String): Call<SimpleResponse>

    @FormUrlEncoded
    @POST("irrigation/cancel")
    fun cancelIrrigation(@Field("pl") pl: String): Call<SimpleResponse>

    @GET("irrigation/logs")
    fun getIrrigationLogs(@Query("pl") pl: String): Call<IrrigationLogResponse>

    @GET("vcsetting")
    fun getVcsettingData(@Query("pl") pl: String): Call<VcsettingDataResponse>

    @GET("pldata")
    fun getPldata(@Query("pl") pl: String): Call<PldataResponse>

    // 변경된 항목과 changed_by만 보낸다
    @PATCH("vcsetting/{pl}")
    fun updatePartialVcsettingData(
        @Path("pl") pl: String,
        @Body changes: Map<String, @JvmSuppressWildcards Any>
    ): Call<SimpleResponse>
}
