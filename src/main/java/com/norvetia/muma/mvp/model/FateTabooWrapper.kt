/*
 * Response envelope holding a code string and one FateTaboo record with yi and ji content.
 */
package com.norvetia.muma.mvp.model

data class FateTabooWrapper(
    val code: String,
    val `data`: FateTaboo
) {
    /**
     * Nested, so code outside refers to it as FateTabooWrapper.FateTaboo.
     */
    data class FateTaboo(
        val createTime: String,
        val yijiId: Int,
        val yiContent: String,
        val id: Int,
        val jiContent: String,
        val dateMark: String,
        val userId: Int
    )
}
