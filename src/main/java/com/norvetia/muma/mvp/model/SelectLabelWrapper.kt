/*
 * Models a coded response of label groups, each listing tags; every nested level is Serializable,
 * so the whole tree serializes together.
 */
package com.norvetia.muma.mvp.model

import java.io.Serializable

data class SelectLabelWrapper(
    val code: String,
    val data: List<Groups>
) : Serializable {
    data class Groups (
        val id: Int,
        val name: String,
        val sort: Int,
        val status: Int,
        val createTime: String,
        val modifyTime: String,
        val tags: List<Tag>
    ):Serializable {
        /**
         * Every Tag field is nullable, unlike the Groups fields.
         */
        data class Tag (
            val id: Int?,
            val profession: String?,
            val type: Int?,
            val name: String?,
            val status: Int?,
            val sort: Int?
        ):Serializable
    }
}
