package com.qualemex.qualemex.coronamap.model

/**
 * All fields default to null, giving a no-argument constructor.
 */
data class NewsDTO(
    var title: String? = null, //뉴스 제목
    var time: String? = null, //뉴스 시간(시:분)
    var content: String? = null //뉴스 내용
)
