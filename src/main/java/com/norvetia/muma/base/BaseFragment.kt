/*
 * Gives fragments a common lifecycle: the subclass supplies the layout id, and once the view
 * exists the setup hooks run in a fixed order before the fragment joins the event bus.
 * onViewCreated calls initTitle, initViews and then initData, so initData can rely on views
 * already being set up. Each State passed to onEvent goes straight to the subclass's
 * onStateChange.
 */
package com.norvetia.muma.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telradex.base.reduce.BusProvider
import com.telradex.base.reduce.State

abstract class BaseFragment : Fragment() {
    lateinit var mInflater: LayoutInflater

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.mInflater = inflater
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return mInflater.inflate(getLayoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTitle(view)
        initViews(view)
        initData()
        // Removal only happens in onDestroy, so this check stops a recreated view from registering
        // the same fragment a second time.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this)
        }
    }

    abstract fun getLayoutRes(): Int

    /**
     * 已创建的根 View（support Fragment 没有 requireView），在 onCreateView 之前或 onDestroyView 之后调用会抛出异常
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    protected abstract fun initViews(view: View)

    open fun initData() {

    }

    open fun initTitle(view: View) {}

    protected abstract fun onStateChange(state: State)

    fun onEvent(state: State) {
        onStateChange(state)
    }

    override fun onDestroy() {
        super.onDestroy()
        //注销事件总线
        BusProvider.getInstance().unregister(this)
    }
}
