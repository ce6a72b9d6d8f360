package com.norvetia.muma.mvp.model

/**
 * data is one page of topics.
 */
data class TopicListWrapper(
        val code: String,
        val message: String,
        val data: Pages<TopicInfo>
)
