/*
 * Holds one product entry's types, description, price, ratings and evaluation count, plus a
 * mutable selected flag defaulting to false.
 */
package com.norvetia.muma.mvp.model

data class AugursProductInfo(
    val id: Int,
    val questionType: Int,
    val questionTypeStr: String,
    val description: String,
    val augurType: Int,
    val augurTypeStr: String,
    val nums: Int,
    val price: Float,
    val unit: String,
    val quality: Float,
    val attitude: Float,
    val rate: Float,
    val evaluateNums: Int,
    var selected: Boolean = false
)
