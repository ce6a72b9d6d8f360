/*
 * Pairs a code string with one BabyInfo record, with no message field.
 */
package com.norvetia.muma.mvp.model

data class BabyWrapper(
    val code: String,
    val data: BabyInfo,
) {
    /**
     * Nested, so it is named BabyWrapper.BabyInfo; createtime and dateMark stay unparsed strings.
     */
    data class BabyInfo(
        val babyId: Int,
        val createtime: String,
        val dateMark: String,
        val id: Int,
        val imageName: String,
        val imageUrl: String,
        val userId: Int,
    )
}
