package com.norvetia.muma.data.entity

/**
 * 用户标签
 * @item userTags 标签列表
 */
data class UserTags(val userTags:List<UserTag>)
