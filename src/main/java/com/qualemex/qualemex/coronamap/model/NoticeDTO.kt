package com.qualemex.qualemex.coronamap.model

/**
 * Counts start at 0 and local_patients empty; defaults allow no-argument construction.
 */
data class NoticeDTO (
    var patients : Int? = 0, //확진자
    var cure : Int? = 0, //퇴원
    var negative : Int? = 0, //음성
    var onCheck : Int? = 0, //검사중
    var on : String? = null, //데이터 업데이트 시간(시:분)
    var local_patients : ArrayList<Long> = arrayListOf() //지역별 확진자
)
