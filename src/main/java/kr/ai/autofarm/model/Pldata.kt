package kr.ai.autofarm.model

// PL 정보 데이터 클래스
data class Pldata(
    val pl: String,
    val cell: String,
    val cswver: String,
    val ver: String,
    val plname: String,
    val plowner: String,
    val plsize: String,
    val stype: String,
    val tof: String,
    val tn: String,
    val yoc: String,
    val ws: String,
    val it: String,
    val ir: String,
    val pladdr: String,
    val pllat: String,
    val pllon: String,
    val pip: String,
    val pip_updated_at: String,
    val rdate: String
)
