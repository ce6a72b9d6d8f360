/*
 * Supplies shared setup: a new list of reducers on each call, and the script URL built on the OSS
 * endpoint.
 */
package com.norvetia.muma.module.imp

import com.telradex.base.reduce.Reduce
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.module.api.GeneralApi
import com.norvetia.muma.redux.reduce.FileSelectReduce
import com.norvetia.muma.redux.reduce.SquareReduce
import com.norvetia.muma.redux.reduce.UserReduce

object GeneralImp : GeneralApi {

    override fun generateReduceSets(): List<Reduce> {
        return listOf(
            FileSelectReduce(), UserReduce(), SquareReduce()
        )
    }

    override fun getJsHost(): String {
        // The path is appended straight after OSS_END_POINT, so that value must end with a slash.
        return "${Config.OSS_END_POINT}0506046b5f873976cefd5e077e5acb71/changeStyle.js"
    }
}
