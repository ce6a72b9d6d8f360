package com.norvetia.muma.data.entity

/**
 * Data class representing the parameters for a talk operation.
 */
data class TalkParams(
    val talk: TalkId, // The talk ID associated with this parameters
    val userId: String // The user ID associated with this parameters
)
