/*
 * Wraps a single image address string in its own value type.
 */
package com.norvetia.muma.data.entity

data class ImageUrl(val imageUrl: String)
