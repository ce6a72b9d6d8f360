/*
 * Declares a String host getter and a builder returning a list of Reduce values.
 */
package com.norvetia.muma.module.api

import com.telradex.base.reduce.Reduce

interface GeneralApi {
    fun getJsHost():String
    fun generateReduceSets():List<Reduce>
}
