package com.norvetia.muma.base

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 项目名：Muma
 *
 *
 * 类功能：@thread 通用的 RxJava 线程调度器，默认 IO 和 UI线程
 */

class IoMainScheduler<T> : BaseScheduler<T>(Schedulers.io(), AndroidSchedulers.mainThread())
