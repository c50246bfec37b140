package kr.ai.autofarm.model

// 라벨-값 항목 데이터 클래스
data class LabelValueItem(
    val label: String,
    var value: String?
)
