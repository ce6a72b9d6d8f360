/*
 * Pairs a code string with one Pages of CollectionInfo entries, both non-nullable.
 */
package com.norvetia.muma.mvp.model

data class CollectionWrapper(
    val code: String,
    val data: Pages<CollectionInfo>)
