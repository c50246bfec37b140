package kr.ai.autofarm.model

import java.io.Serializable

// 서버에서 받아올 데이터 구조
data class SensorData(
    val cswver: String,         // 소프트웨어 버전
    val sswver: String,         // 센서 소프트웨어 버전
    val tt: Double,             // 온도 현재값
    val tt_max: Double,         // 온도 최고
    val tt_min: Double,         // 온도 최저
    val tb: Double,             // 터널속온도
    val tb_max: Double,         // 터널속 온도 최고
    val tb_min: Double,         // 터널속 온도 최저
    val tu: Double,             // 터널외부온도
    val tu_max: Double,         // 터널외부 온도 최고
    val tu_min: Double,         // 터널외부 온도 최저
    val hb: Double,             // 터널속습도
    val hb_max: Double,         // 터널속 습도 최고
    val hb_min: Double,         // 터널속 습도 최저
    val hu: Double,             // 터널외부습도
    val hu_max: Double,         // 터널외부 습도 최고
    val hu_min: Double,         // 터널외부 습도 최저
    val ub1: Double,            // 풍향
    val ub1_daily_sum: Double,  // 누적 풍향
    val ub1_monthly_sum: Double,// 월 누적 풍향
    val data_rdate: String      // 데이터 갱신됨
) : Serializable
