package com.qualemex.qualemex.coronamap.model

/**
 * One patient's visit to a place; snippet holds its lines and starts empty.
 */
class VisitDTO (
    var person : Int? = 0, //확진자 idx
    var snippet : ArrayList<String> = arrayListOf()) //동선 내용
