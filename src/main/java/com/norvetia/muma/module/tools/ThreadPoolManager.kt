/*
 * Runs background tasks on a shared pool of three threads with an unbounded FIFO queue, so tasks
 * beyond three wait instead of being rejected; null tasks are ignored.
 */
package com.norvetia.muma.module.tools

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadPoolManager {
    // 总容量=核心线程数+缓冲队列的长度
    var executor: ThreadPoolExecutor? = ThreadPoolExecutor(3, 3, 30, TimeUnit.HOURS,
            LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
            ThreadPoolExecutor.AbortPolicy())

    fun execute(runnable: Runnable?) {
        if (runnable == null) {
            return
        }
        executor?.execute(runnable)
    }

    fun remove(runnable: Runnable?) {
        if (runnable == null) {
            return
        }
        // remove only drops a task still waiting in the queue; one already running keeps going.
        executor?.remove(runnable)
    }
}
