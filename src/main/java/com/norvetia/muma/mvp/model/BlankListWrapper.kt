/*
 * Pairs a code and message with a page of user summaries, each an instance of the nested record.
 */
package com.norvetia.muma.mvp.model

data class BlankListWrapper(val code: String,
                            val message: String,
                            val data: Pages<BlankListInfo>){
    data class BlankListInfo(val userId: Int, val nickName: String, val face: String , val horoscope : String, val sex: Int)
}
