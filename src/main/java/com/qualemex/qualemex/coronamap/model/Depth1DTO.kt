package com.qualemex.qualemex.coronamap.model

/**
 * Open so other classes can extend it; defaults allow no-argument construction.
 */
open class Depth1DTO(
    var docname: String? = null, //도큐넘버
    var title : String? = null, //확진자 동선에 나온 장소명
    var idx : Int? = 0) //같은그룹인지 체크
