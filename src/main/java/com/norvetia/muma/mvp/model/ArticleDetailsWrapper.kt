/*
 * Pairs a code string with a nested payload that bundles one article with its collection status,
 * vote status and advertising info.
 */
package com.norvetia.muma.mvp.model

data class ArticleDetailsWrapper(
        val code: String,
        val data: Article
) {
    data class Article(
            val article: ArticleDetails,
            val collectionStatus: Int,
            val advertising: AdvertisingInfo,
            val voteStatus: Int
    )
}
