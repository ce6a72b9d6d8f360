/*
 * Wraps a topic's integer id inside a nested Ids object.
 */
package com.norvetia.muma.data.entity

data class TopicIdInfo(val topic:Ids) {
    data class Ids(val id:Int)
}
