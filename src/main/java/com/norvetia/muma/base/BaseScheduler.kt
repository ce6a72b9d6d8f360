/*
 * Applies one pair of schedulers to any RxJava 2 stream type: each apply overload subscribes
 * upstream on subscribeOnScheduler and delivers results on observeOnScheduler. Because it
 * implements all five transformer interfaces, one instance can be passed to compose on an
 * Observable, Flowable, Single, Maybe or Completable. Subclasses fix the two schedulers through
 * the constructor.
 */
package com.norvetia.muma.base

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import org.reactivestreams.Publisher

/**
 * 项目名：Muma
 *
 *
 * 类功能：@thread 通用的 RxJava 线程调度器
 */
open abstract class BaseScheduler<T>(subscribeOnScheduler: Scheduler, observeOnScheduler: Scheduler) :
        ObservableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer,
        FlowableTransformer<T, T> {

    private val subscribeOnScheduler: Scheduler
    private val observeOnScheduler: Scheduler

    init {
        this.subscribeOnScheduler = subscribeOnScheduler
        this.observeOnScheduler = observeOnScheduler
    }

    /**
     * observeOn sits last so that operators chained after compose also run on observeOnScheduler;
     * with io and the main thread, for example, the upstream work runs on an io thread and
     * completion arrives on the main thread.
     */
    override fun apply(upstream: Completable): CompletableSource {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Flowable<T>): Publisher<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    /**
     * Only the stream type differs between overloads; the scheduling pair and order are the same
     * in every one.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }
}
