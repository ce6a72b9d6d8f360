/*
 * Wraps another RecyclerView adapter, placing header views before its items and footer views after
 * them, and shifts positions so the inner adapter only sees its own indices. Each header or footer
 * is stored in a SparseArray under a unique view type key. getItemViewType hands that key out, and
 * onCreateViewHolder maps it back to the stored view. An observer registered on the inner adapter
 * at construction forwards its change events, offset by the header count, and re-checks whether an
 * optional empty-data view should appear as a header. Call unregisterAdapterDataObserver when the
 * wrapper is discarded.
 */
package com.norvetia.uilibrary.recycleView.wrap

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

/**
 * <pre>
 *     desc       : 为RecyclerView添加头部和底部布局
 * </pre>
 */

class WrapRecyclerAdapter(private val mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mEmptyDataView: View? = null
    /**
     * Each added header takes the current value as its key and then increments it, so header keys
     * rise in the order the headers were added; footers draw keys from their own counter starting
     * at 20000000.
     */
    private var BASE_ITEM_TYPE_HEADER = 10000000
    private var BASE_ITEM_TYPE_FOOTER = 20000000

    /**
     * Worked case with 2 headers, 5 items and 1 footer: positions 0-1 are headers, 2-6 map to
     * adapter positions 0-4, and 7 is footer index 7-2-5=0.
     */
    override fun getItemViewType(position: Int): Int {
        // SparseArray keeps its keys sorted, and keys only ever grow, so keyAt(position) yields
        // the header at that display position in insertion order.
        if (isHeaderPosition(position)) {
            //防止item type重复
            return mHeaderViews.keyAt(position)
        }
        if (isFooterPosition(position)) {
            val footerPositon = (position - mHeaderViews!!
                    .size()
                    - mAdapter!!.itemCount)
            return mFooterViews.keyAt(footerPositon)
        }
        val adapterPosition = (position
                - mHeaderViews.size())
        return mAdapter!!.getItemViewType(adapterPosition)
    }

    //判断position是否在header的范围内
    private fun isHeaderPosition(position: Int): Boolean {
        return position < mHeaderViews.size()
    }

    private fun isFooterPosition(position: Int): Boolean {
        return position >= mHeaderViews.size() + mAdapter.itemCount
    }

    /**
     * 根据view type 创建 header footer以及 正常的item布局
     *
     * @param parent
     * @param viewType
     * @return
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        // Only keys issued to headers or footers are looked up here; any other type is passed to
        // the inner adapter unchanged.
        if (mHeaderViews!!.indexOfKey(viewType) >= 0) {
            val headerView = mHeaderViews!!.get(viewType)
            return createHeaderFooterViewHolder(headerView)
        } else if (mFooterViews!!.indexOfKey(viewType) >= 0) {
            val footerView = mFooterViews!!.get(viewType)
            return createHeaderFooterViewHolder(footerView)
        }
        return mAdapter!!.onCreateViewHolder(parent, viewType)
    }

    private val mHeaderViews = SparseArray<View>()
    private val mFooterViews = SparseArray<View>()

    /**
     * 创建头部和底部布局的viewHolder
     */
    private fun createHeaderFooterViewHolder(view: View): RecyclerView.ViewHolder {
        // ViewHolder is abstract, so an empty anonymous subclass is created just to hold the
        // header or footer view.
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * 绑定Item方法，对于头部和底部不进行绑定
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer views are shown exactly as supplied, so nothing is bound for them.
        if (isHeaderPosition(position)) {
            return
        }
        if (isFooterPosition(position)) {
            return
        }
        //由于添加了头部布局，所以需要剔除头部布局的数量，进行position校正
        val adapterPosition = (position
                - mHeaderViews.size())
        mAdapter!!.onBindViewHolder(holder, adapterPosition)
    }

    /**
     * 总长度由三部分组成：（header，footer，item）
     * @return
     */
    override fun getItemCount(): Int {
        // The total is the inner count plus both extras, so with 2 headers, 5 items and 1 footer
        // it is 8.
        return mAdapter!!.itemCount + mHeaderViews.size() + mFooterViews.size()
    }

    fun addHeaderView(view: View) {
        // Adding a view that is already present is ignored, but the list is still refreshed.
        if (mHeaderViews!!.indexOfValue(view) == -1) {
            mHeaderViews!!.put(BASE_ITEM_TYPE_HEADER++, view)
        }
        notifyDataSetChanged()
    }

    fun addFooterView(view: View) {
        if (mFooterViews!!.indexOfValue(view) == -1) {
            mFooterViews!!.put(BASE_ITEM_TYPE_FOOTER++, view)
        }
        notifyDataSetChanged()
    }

    /**
     * 删除Header
     * @param view
     */
    fun removeHeaderView(view: View) {
        // removeAt shifts the later headers down by one, while their keys stay unchanged, so the
        // order shown is preserved.
        val index = mHeaderViews!!.indexOfValue(view)
        if (index == -1) {
            return
        }
        mHeaderViews!!.removeAt(index)
        notifyDataSetChanged()
    }

    /**
     * 删除Footer
     * @param view
     */
    fun removeFooterView(view: View) {
        val index = mFooterViews!!.indexOfValue(view)
        if (index == -1) {
            return
        }
        mFooterViews!!.removeAt(index)
        notifyDataSetChanged()
    }

    /**
     * 添加空数据布局
     */
    fun addEmptyDataView(emptyDataView: View) {
        mEmptyDataView = emptyDataView
        // Applies the empty-view rule at once, rather than waiting for the next data change.
        onDataChanged()
    }

    private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
        get() = mAdapter

    /**
     * 对GridLayoutManager设置Header和Footer样式
     * @param recycler
     */
    fun adjustSpanSize(recycler: RecyclerView) {
        if (recycler.layoutManager is GridLayoutManager) {
            val layoutManager = recycler.layoutManager as GridLayoutManager
            // This replaces any span lookup already set. With spanCount 3, each header or footer
            // fills a whole row, while items take one span each.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val isHeaderOrFooter = isHeaderPosition(position) || isFooterPosition(position)
                    return if (isHeaderOrFooter) layoutManager.spanCount else 1
                }
            }
        }
    }

    /**
     * The empty view is shown as a header only while the inner adapter has zero items, and it is
     * removed as soon as items exist.
     */
    fun onDataChanged() {
        if (mEmptyDataView == null) {
            return
        }
        if (mAdapter.itemCount == 0) {
            addHeaderView(mEmptyDataView!!)
        } else {
            removeHeaderView(mEmptyDataView!!)
        }
    }

    /**
     * 数据观察者，当数据变化时进行内部数据的更新
     */
    private val mDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            if (mAdapter == null) {
                return
            }
            //内外两层的包装类进行数据全部刷新
            //否则外层直接刷新，内层包装类更新数据
            if (mAdapter !is WrapRecyclerAdapter) {
                notifyDataSetChanged()
            }
            onDataChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (mAdapter == null) {
                return
            }
            if (mAdapter !is WrapRecyclerAdapter) {
                // Inner positions are shifted past the headers, so with 2 headers an insert at
                // inner position 0 is reported at position 2.
                notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount)
            }
            onDataChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            if (mAdapter == null) {
                return
            }
            if (mAdapter !is WrapRecyclerAdapter) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount)
            }
            onDataChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int,
                                        payload: Any?) {
            if (mAdapter == null) {
                return
            }
            if (mAdapter !is WrapRecyclerAdapter) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount,
                        payload)
            }
            onDataChanged()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int,
                                      itemCount: Int) {
            if (mAdapter == null) {
                return
            }
            if (mAdapter !is WrapRecyclerAdapter) {
                // Both ends of the move are shifted by the header count, in the same way as the
                // range events above.
                notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition
                        + mHeaderViews.size())
            }
            onDataChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            if (mAdapter == null) {
                return
            }
            if (mAdapter !is WrapRecyclerAdapter) {
                notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount)
            }
            onDataChanged()
        }
    }

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * mDataObserver; otherwise it would register the observer before that property is set.
     */
    init {
        mAdapter!!.registerAdapterDataObserver(mDataObserver)
    }

    /**
     * release the observer
     */
    fun unregisterAdapterDataObserver() {
        // Removes the observer added in init, so the inner adapter stops calling back into this
        // wrapper.
        mAdapter.unregisterAdapterDataObserver(mDataObserver)
    }
}
