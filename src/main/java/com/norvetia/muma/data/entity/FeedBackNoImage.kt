/*
 * Carries a single Suggestion value and no other field.
 */
package com.norvetia.muma.data.entity

data class FeedBackNoImage(
    val suggestions: Suggestion
)
