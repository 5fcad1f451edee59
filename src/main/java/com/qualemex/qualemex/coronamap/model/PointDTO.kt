/*
 * Named place holding a Firestore GeoPoint, parent index and its visit list.
 */
package com.qualemex.qualemex.coronamap.model

import com.google.firebase.firestore.GeoPoint

class PointDTO (
    var parentidx : Int? = 0,
    var title : String? = null,
    var locate : GeoPoint? = null,
    var visits : ArrayList<VisitDTO> = arrayListOf())
