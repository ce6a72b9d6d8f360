/*
 * Holds a code, a message and a list of nested question-type entries.
 */
package com.norvetia.muma.mvp.model

data class TarotDivinationQuestionTypeWrapper(
    val code: String,
    val message: String,
    val data: List<TarotDivinationQuestionType>
) {
    /**
     * Each entry points to a tarot array through tarotArrayId; createTime and modifyTime stay as
     * unparsed strings.
     */
    data class TarotDivinationQuestionType(
        val id: Int,
        val name: String,
        val tarotArrayId: Int,
        val sort: Int,
        val status: Int,
        val createTime: String,
        val modifyTime: String,
        val operator: String
    )
}
