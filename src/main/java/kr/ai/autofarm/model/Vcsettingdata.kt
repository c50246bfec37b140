package kr.ai.autofarm.model

import java.io.Serializable

/**
 * Immutable settings record implementing Serializable so it can be passed whole, e.g. in a Bundle
 * or Intent. Nullable fields may be absent; each condition group pairs a Y/N check string with an
 * adjustment value, month range and threshold.
 */
data class Vcsettingdata(
    val pl: String,         // 식물원
    val cswver: String,         // CPU SW 버전
    val ver: String,            // 관수설정 DB 버전
    val pip: String?,
    val rCount: Int,             // 호스 개수
    val holdT: Int,             // 유지시간
    val nov: Int,               // 물 주기 개수
    val tank: Int?,              // 물탱크 거리 0.xmm
    val hotCheck: String,        // 관수 - 폭염조건 Y, N
    val hot: Int,               // 미세조절
    val hotMonS: Int?,
    val hotMonE: Int?,
    val hotTemp: Float?,         // 온도


    val iceCheck: String,        // 관수 - 혹한조건 Y, N
    val ice: Int,               // 미세조절
    val iceMonS: Int?,
    val iceMonE: Int?,
    val iceTemp: Float?,         // 온도
    val dryCheck: String,        // 관수 - 건조조건 Y, N
    val dry: Int,               // 미세조절
    val dryMonS: Int?,
    val dryMonE: Int?,
    val drySoil: Float?,          // 토양함수율
    val clrCheck: String,        // 관수 - 자외선조건 Y, N
    val clr: Int,               // 미세조절
    val clrMonS: Int?,
    val clrMonE: Int?,
    val clrHourS: Int?,
    val clrHourE: Int?,
    val clrUv: Float?,            // 자외선

    val rdate: String,           // 업데이트 시간
    ) : Serializable
