package kr.ai.autofarm.model

// PL 정보 응답 데이터 클래스
data class PldataResponse(
    val success: Boolean,
    val message: String?,
    val pldata: Pldata?
)
