package com.norvetia.muma.data.entity

/**
 * Data class representing a unique identifier for a talk.
 */
data class TalkId(
    val id: Int // The unique identifier of the talk
)
