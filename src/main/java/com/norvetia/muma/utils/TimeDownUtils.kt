/*
 * Keeps running CountDownTimers keyed by int in a shared SparseArray. putTimer cancels and
 * replaces any timer already under the same key before starting the new one. removeTime and
 * clearAllTimers cancel timers as they drop them.
 */
package com.norvetia.muma.utils

import android.os.CountDownTimer
import android.util.SparseArray

object TimeDownUtils {
    private val countDownMap = SparseArray<CountDownTimer>()
    /**
     * Durations in milliseconds: 600000, 3600000 and 7200000.
     */
    val TIME_10_MINs = 10 * 60 * 1000
    val TIME_1_HOUR = 60 * 60 * 1000
    val TIME_2_HOUR = 2 * TIME_1_HOUR

    fun putTimer(key: Int, timer: CountDownTimer) {
        // Cancelling the old timer first keeps two timers from running under one key.
        if (countDownMap.indexOfKey(key) >= 0) {
            removeTime(key)
        }
        countDownMap.put(key, timer)
        timer.start()
    }

    fun removeTime(key: Int) {
        val countDownTimer = countDownMap.get(key) ?: return
        countDownTimer.cancel()
        countDownMap.remove(key)
    }

    fun clearAllTimers() {
        for (i in 0 until countDownMap.size()) {
            // Timers are cancelled here and the map is emptied after the loop.
            val countDownTimer = countDownMap.valueAt(i) ?: continue
            countDownTimer.cancel()
        }
        countDownMap.clear()
    }
}
