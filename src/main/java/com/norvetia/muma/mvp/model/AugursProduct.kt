/*
 * Pairs a mutable list of product entries with an evaluation count.
 */
package com.norvetia.muma.mvp.model

data class AugursProduct(
    val product: MutableList<AugursProductInfo>,
    val evaluateNums: Int
)
