/*
 * Sums file sizes in bytes. The directory method hands each direct child to an executor and adds
 * the results, while the recursive method walks nested folders on the calling thread. A missing or
 * unreadable folder counts as 0.
 */
package com.norvetia.muma.utils

import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

/**
 * 文件大小统计
 */
object FileUils {

    /**
     * 统计文件夹内所有文件的总大小（字节）：每个子项交给 service 并行统计，完成后关闭 service
     */
    fun getTotalSizeOfFilesInDir(service: ExecutorService, file: File): Long {
        try {
            if (file.isFile) return file.length()
            val children = file.listFiles() ?: return 0L
            return children
                    .map { child -> service.submit(Callable { getTotalSizeOfFile(child.absolutePath) }) }
                    .map { it.get() }
                    .sum()
        } finally {
            // Shuts the executor down on every return or exception, so each call needs a fresh
            // ExecutorService.
            service.shutdown()
        }
    }

    /**
     * 文件或文件夹（递归）的大小（字节），不存在时为 0
     */
    fun getTotalSizeOfFile(path: String): Long {
        val file = File(path)
        if (file.isFile) return file.length()
        return file.listFiles()?.map { getTotalSizeOfFile(it.absolutePath) }?.sum() ?: 0L
    }
}
