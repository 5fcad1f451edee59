package com.qualemex.qualemex.coronamap.model

/**
 * One pharmacy from the mask-sale API; defaults allow no-argument construction.
 */
data class StoreDTO (
    var name : String? = null, //약국명
    var addr : String? = null, //주소
    var lat : Double? = null, //위도
    var lng : Double? = null, //경도
    var remain_stat : String? = null, //재고 상태(plenty, some, few, empty, break)
    var stock_at : String? = null, //입고 시간
    var created_at : String? = null) //데이터 생성 시간
