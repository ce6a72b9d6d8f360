/*
 * Holds five string fields describing a local video; Serializable permits Java serialization.
 */
package com.norvetia.muma.data.entity

import java.io.Serializable

data class LocalVideoModel(val name: String = "", val url: String = "",
                           val size: String = "", val time: String = "", val type: String = ""): Serializable
