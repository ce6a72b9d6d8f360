/*
 * Holds one user tag: profession, tag name and type, each nullable.
 */
package com.norvetia.muma.data.entity

data class UserTag(val profession: String?,
                   val tagName: String?,
                   val tagType: Int?)
