/*
 * Carries a string code and message with entries that each pair an integer sort with text.
 */
package com.norvetia.muma.mvp.model

data class TarotModeWrapper(val code: String, val message:String, val data: List<TarotModeInfo>) {
    data class TarotModeInfo(val sort: Int, val content: String)
}
