/*
 * Defaults to type 0, imgNUm 2 and hasEvaluate false; the last two stay mutable.
 */
package com.norvetia.muma.data.entity

data class Evaluate(
    val type: Int = 0,
    var imgNUm: Int = 2,
    var hasEvaluate: Boolean = false
)
