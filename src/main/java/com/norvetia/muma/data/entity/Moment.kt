/*
 * Holds an integer type and a mutable imgNUm count defaulting to 2.
 */
package com.norvetia.muma.data.entity

data class Moment(
    val type: Int = 0,
    var imgNUm: Int = 2
)
