/*
 * Models a response envelope of code, message and a Pages of question records; the nested class
 * holds one question's text, time range, type ids and display names, all as non-null values set at
 * construction.
 */
package com.norvetia.muma.mvp.model

data class TarotDivinationQuestionWrapper(
    val code: String,
    val message: String,
    val data: Pages<TarotDivinationQuestionInfo>

) {
    /**
     * exts is typed Any, so callers must cast it before reading its contents.
     */
    data class TarotDivinationQuestionInfo(
        val id: Int,
        val content: String,
        val description: String,
        val startTime: String,
        val endTime: String,
        val face: String,
        val questionType: Int,
        val tarotType: String,
        val tarotArrayId: Int,
        val initNum: Int,
        val realNum: Int,
        val sort: Int,
        val status: Int,
        val createTime: String,
        val modifyTime: String,
        val operator: String,
        val remark: String,
        val exts: Any,
        val questionTypeName: String,
        val tarotArrayName: String,
        val tarotTypeName: String,
        val tarotArrayNum: String
    )
}
