/*
 * Bundles one post's text details, its attached media entries and an integer access type for
 * insertion.
 */
package com.norvetia.muma.data.entity

data class InsertTalk(
    val talk: TalkInfo,
    val extList: List<TalkExt>,
    val accessType: Int
) {//(视频)推文实体类
    data class TalkInfo(
        val anon: Int,
        val content: String,
        val faceUrl: String,
        val location: String,
        val mobile: String,
        val name: String,
        val nickName: String,
        val topicId: String?,
        val topicName: String?,
        val type: String,
        val userId: String
    )

    /**
     * Each attachment pairs a media URL with an integer duration and a cover URL.
     */
    data class TalkExt(
        val extUrl: String,
        val extTime: Int,  //视频时长
        val extFaceUrl: String //封面
    )
}
