/*
 * Holds one extension entry: a type code, two URLs and an integer time.
 */
package com.norvetia.muma.mvp.model

data class ExtBean(

    val extType:Int,
    val extFaceUrl:String,
    val extUrl:String,
    val extTime:Int
)
