package com.norvetia.muma.data.entity

/**
 * Data class representing parameters for a delete talk operation.
 */
data class TalkDeleteParams(
    val talkId: Int // The unique identifier of the talk to be deleted
)
