/*
 * Holds a region's name, address, unique index, count and list of stores.
 */
package com.qualemex.qualemex.coronamap.model

data class CityDTO (
    var title : String? = null, // 지역명
    var address : String? = null, //주소
    var idx : Int? = 0, //유니크 넘버
    var count : Int? = 0,
    var stores : ArrayList<StoreDTO> = arrayListOf())
