/*
 * Three integer indices and an activation flag, all with defaults.
 */
package com.qualemex.qualemex.coronamap.model

class PersonDTO (
    var idx : Int? = 0,
    var parentidx : Int? = 0,
    var subidx : Int? = 0,
    var activate : Boolean? = false)
