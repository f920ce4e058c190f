/*
 * City lookup result; cities may be null, while id has no default.
 */
package com.garlano.model

data class GetCityResponse(
    val code:Int =0,
    val id:Int,
    val cities:List<City>?,
    val message:String = ""
)
