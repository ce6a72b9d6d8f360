/*
 * Keeps the attached view only through a weak reference, so async work does not keep it alive, and
 * collects Rx subscriptions so they can be cancelled together. attachView replaces any earlier
 * reference, and view and getViewOrNull both return null once the view is detached or collected.
 * detachView clears the reference and the pending subscriptions, but only if a view was attached.
 */
package com.norvetia.muma.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.Reference
import java.lang.ref.WeakReference

open class BasePresenter<V : IBaseView> : IPresenter<V> {

    private var mViewRef: Reference<V>? = null   // 防止在异步任务中对于 View 的强引用，使用弱引用

    private var mRootView: V? = null

    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun attachView(mRootView: V) {
        this.mViewRef = WeakReference(mRootView)
    }


    val view: V?
        get() = mViewRef?.get()

    @JvmName("getViewOrNull")
    fun getView(): V? {
        return if (mViewRef != null) mViewRef!!.get() else null
    }


    private fun isViewAttached(): Boolean {
        return mViewRef != null && mViewRef!!.get() != null
    }

    override fun detachView() {
        if (mViewRef != null) {
            mViewRef!!.clear()
            mViewRef = null
            if (!compositeDisposable.isDisposed) {
                // clear cancels current subscriptions but, unlike dispose, leaves the container
                // usable, so addSubscription still works after a later attachView.
                compositeDisposable.clear()
            }

        }
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }
}
