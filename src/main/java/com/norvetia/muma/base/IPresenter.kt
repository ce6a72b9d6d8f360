/*
 * Binds and unbinds views; `in` lets broader presenters serve narrower view types.
 */
package com.norvetia.muma.base

interface IPresenter<in V : IBaseView> {

    /**
     * @Description 绑定View，一般在初始化中调用presenter
     */
    fun attachView(mRootView: V)

    /**
     * @Description 解绑View
     */
    fun detachView()

}
