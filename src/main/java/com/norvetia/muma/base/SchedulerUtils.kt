/*
 * Returns a new io-to-main transformer per call, typed to the caller.
 */
package com.norvetia.muma.base

object SchedulerUtils {
    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }
}
