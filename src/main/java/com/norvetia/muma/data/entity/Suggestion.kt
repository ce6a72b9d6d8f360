package com.norvetia.muma.data.entity

/**
 * Data class representing a user's suggestion or feedback.
 */
data class Suggestion(
    val concateway: String, // Contact information associated with the suggestion
    val userName: String,   // The name of the user who submitted the suggestion
    val content: String     // The content of the suggestion or feedback
)
