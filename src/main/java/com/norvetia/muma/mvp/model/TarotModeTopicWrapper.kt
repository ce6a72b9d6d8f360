/*
 * Wraps a code, message and one item pairing an integer itemName with text content.
 */
package com.norvetia.muma.mvp.model

data class TarotModeTopicWrapper(
        val code: String,
        val message: String,
        val data:TarotModeTopicInfo
){
    data class TarotModeTopicInfo(
            val itemName:Int,
            val itemContent:String
    )
}
