/*
 * Pairs a list of suggestion image addresses with one Suggestion value.
 */
package com.norvetia.muma.data.entity

data class Feedback(
    val sugImages: List<ImageUrl>,
    val suggestions: Suggestion
)
