/*
 * Holds one collection entry as an immutable value whose fields are all non-nullable Ints and
 * Strings.
 */
package com.norvetia.muma.mvp.model

/**
 * Being a data class, equals and copy() work field by field across all fourteen properties.
 */
data class CollectionInfo(
        val browseSum: Int,
        val collectTime: String,
        val headLine: String,
        val id: Int,
        val initBrowseSum: Int,
        val modifyTime: String,
        val remark: String,
        val status: Int,
        val style: Int,
        val targetId: Int,
        val targetName: String,
        val tartgetUrl: String,
        val type: Int,
        val userId: Int
)
