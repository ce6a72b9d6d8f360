/*
 * Pairs a string code with a single TopicInfo, and both types implement Serializable.
 */
package com.norvetia.muma.mvp.model

import java.io.Serializable

data class TopicCurrentWrapper(val code: String, val data: TopicInfo): Serializable
