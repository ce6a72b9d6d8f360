package com.norvetia.muma.mvp.model

data class UserSimpleInfoWrapper(
        val code: String,
        val message: String,
        val data: UserSimpleInfo
) {
    /**
     * What the profile header shows; sex 1 is male, motto may be missing.
     */
    data class UserSimpleInfo(
            val nickName: String,
            val horoscope: String,
            val sex: Int,
            val motto: String?,
            val face: String,
            val fansNum: Int,
            val followNum: Int
    )
}
