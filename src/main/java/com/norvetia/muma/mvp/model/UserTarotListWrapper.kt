package com.norvetia.muma.mvp.model

data class UserTarotListWrapper(
        val code: String,
        val message: String,
        val data: Pages<UserTarotInfo>
) {
    /**
     * One past tarot reading; rgb is the colour string of its question type.
     */
    data class UserTarotInfo(
            val id: Int,
            val questionId: Int,
            val questionTypeId: Int,
            val questionName: String,
            val questionTypeName: String,
            val rgb: String,
            val createTime: String
    )
}
