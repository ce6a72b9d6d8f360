package com.norvetia.muma.data.entity

/**
 * Data class representing the parameters sent in a reply request.
 */
data class ReplyParams(
    val reply: ReplyDetails,      // The details of the reply itself
    val replyExts: List<ReplyExt> // A list of extensions related to the reply
) {
    /**
     * Data class representing the details of a reply.
     */
    data class ReplyDetails(
        val commentId: Int,      // The ID of the comment to which this reply is associated
        val content: String,     // The content of the reply
        val fromIconUrl: String, // The URL of the icon representing the person who created the reply
        val fromNickName: String,// The nickname of the person who created the reply
        val fromUid: String,     // The unique identifier of the person who created the reply
        val replyId: String,     // The unique identifier of the reply
        val replyType: Int,      // The type of the reply
        val toIconUrl: String,   // The URL of the icon representing the person that the reply is directed to
        val toNickName: String,  // The nickname of the person that the reply is directed to
        val toUid: Int,          // The unique identifier of the person that the reply is directed to
        val type: String         // The type of the reply
    )

    /**
     * Data class representing an extension related to a reply.
     */
    data class ReplyExt(
        val extUrl: String,       // The URL of the extension
        val extType: String,      // The type of the extension
        val extTime: Int,         // The time associated with the extension
        val extFaceUrl: String    // The URL of the extension's face image
    )
}
