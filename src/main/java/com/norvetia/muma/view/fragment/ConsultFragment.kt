/*
 * Shows a paged list of AugursInfo entries with pull-to-refresh and load-more, plus an order popup
 * and a filter popup that narrow the query. Every list query goes through
 * augursPresenter.getAugursList with the shared fields pageNum, pageSize, sort, tagsList and
 * typesList. Results come back through success or error, keyed by an integer type. refreshData
 * resets to page 1 and sets isRefresh, so success replaces datas, while loadData advances pageNum
 * with isRefresh false, so success appends. initViews builds both popups before asking for the
 * filter options, because the filter response notifies adapters that are created only while the
 * popups are built.
 */
package com.norvetia.muma.view.fragment

import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.AugursInfo
import com.norvetia.muma.mvp.model.ConsultFilterWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.activity.CompleteInfoForUser
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.fortuneteller.FortunetellerActivity
import com.norvetia.muma.view.adapter.ConsultAdapter
import com.norvetia.muma.view.adapter.FilterAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import kotlinx.android.synthetic.main.fragment_consult.*

class ConsultFragment : BaseFragment(), AugursContract.View {

    // Tells success and error whether a list response replaces or appends to datas; refreshData
    // sets it true and the load footer's doLoading sets it false.
    private var isRefresh = false
    private lateinit var loadView: CommonTextLoadView
    // Most recent list response, kept for its isLastPage flag; it stays null until the first list
    // response arrives, and loadData checks for that.
    private var pages: Pages<AugursInfo>? = null
    // Page requested most recently; it starts at 1 and refreshData resets it to 1.
    private var pageNum: Int = 1
    private var pageSize: Int = 30
    // Handed to consultAdapter at construction; the shown code only clears and refills it in
    // place, then notifies the adapter.
    private var datas: MutableList<AugursInfo> = arrayListOf()
    private lateinit var consultAdapter: ConsultAdapter

    private val augursPresenter by lazy { AugursPresenter() }
    // Both popups are created at field initialization with full width and wrapped height, but they
    // get their content only in initPopupWindow.
    private val popupOrderWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    private val popupFilterWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

    // Options for the two filter grids: datas1 is rebuilt from the tags of a filter response, and
    // datas2 takes the response's types as given. Taps toggle each item's selected flag, and the
    // confirm button reads those flags.
    private var datas1 = ArrayList<ConsultFilterWrapper.ConsultResult.ConsultTypes>()
    private var datas2 = ArrayList<ConsultFilterWrapper.ConsultResult.ConsultTypes>()

    private lateinit var filter1Adapter: FilterAdapter
    private lateinit var filter2Adapter: FilterAdapter

    // Sort code sent with each query: the order popup sets 1 to 4 by label text and the sold
    // button sets 5. Both dismiss listeners compare it with 5 to decide which header button looks
    // active.
    private var sort = 1
    // Filter values built at confirm time from the selected names in datas1 and types in datas2;
    // the first bottom button clears them, and they are only sent when the next refresh runs.
    private var tagsList = ArrayList<String>()
    private var typesList = ArrayList<Int>()

    override fun getLayoutRes() = R.layout.fragment_consult

    // Dispatches presenter results by type code, and each branch casts data to the model it
    // expects, so a code paired with a different model would throw ClassCastException.
    override fun success(type: Int, data: Any) {
        when (type) {
            10424 -> {
                data as ConsultFilterWrapper.ConsultResult
                val dataFilter = data.types
                val dataFilter2 = data.tags
                // Tags arrive as plain values, so each one is wrapped in a ConsultTypes with 0 as
                // its second argument before it is shown.
                val tempList = ArrayList<ConsultFilterWrapper.ConsultResult.ConsultTypes>()
                for (i in dataFilter2) {
                    tempList.add(ConsultFilterWrapper.ConsultResult.ConsultTypes(i, 0))
                }
                // Lists are cleared and refilled in place because these same list objects were
                // handed to the filter adapters in initPopupWindow.
                datas1.clear()
                datas1.addAll(tempList)
                filter1Adapter.notifyDataSetChanged()

                datas2.clear()
                datas2.addAll(dataFilter)
                filter2Adapter.notifyDataSetChanged()
            }
            10401 -> {
                data as Pages<AugursInfo>
                pages = data
                // Example: after refreshData the page-1 list replaces datas, and after a load with
                // pageNum 2 its list is appended to the 30 entries already shown.
                if (!isRefresh) {
                    datas.addAll(data.list)
                } else {
                    datas.clear()
                    datas.addAll(data.list)
                }
                consultAdapter.notifyDataSetChanged()
                // A refresh also scrolls back to the top so the replaced list starts at its first
                // entry; a load only closes the footer.
                if (isRefresh) {
                    rcv_consult.onRefreshComplete("", 0)
                    rcv_consult.smoothScrollToPosition(0)
                } else
                    rcv_consult.onLoadComplete("", 0)
            }
        }
    }

    // Shows data's text as a toast for any failed type, and for list failures it also closes
    // whichever indicator is open.
    override fun error(type: Int, data: Any) {
        requireActivity().toast(data.toString())
        if (type == 10401) {
            if (isRefresh) {
                rcv_consult.onRefreshComplete("", 0)
            } else {
                // Undoes the increment loadData made before the failed request, so the next load
                // asks for the same page again. Example: a request for page 3 fails, pageNum drops
                // to 2, and the next doLoading requests 3.
                pageNum--
                rcv_consult.onLoadComplete("", 0)
            }
        }
    }

    override fun initViews(view: View) {
        // The presenter is attached before any request is sent here and is detached in onDestroy.
        augursPresenter.attachView(this)
        // Item taps open the detail screen only when canNext passes its login and profile checks.
        consultAdapter = ConsultAdapter(requireContext(), datas, {
            if (canNext()) FortunetellerActivity.start(requireContext(), it)
        })
        // The refresh gesture calls refreshData, while the load footer's doLoading marks the next
        // response as an append and then calls loadData.
        rcv_consult.apply {
            setNestedScrollingEnabled(false)
            setLayoutManager(LinearLayoutManager(activity))
            setAdapter(consultAdapter)
            addRefreshViewCreator(RefreshCreator { refreshData() })
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    isRefresh = false
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
        }

        // Must run before getConsultFilter, because a filter response notifies filter1Adapter and
        // filter2Adapter, which are lateinit and assigned here.
        initPopupWindow()
        addClickEvent()
        refreshData()
        augursPresenter.getConsultFilter()
    }

    // Returns true only when a nonzero user id is stored and the completion flag is true.
    // Otherwise it first starts the login screen or the profile-completion screen and returns
    // false.
    private fun canNext(): Boolean {
        val userId = Preferences.getInt("key_userid", 0)
        return if (userId == 0) {
            LoginActivity.start(requireActivity())
            false
        } else if (Preferences.getBoolean("key_complete", false) == false) {
            CompleteInfoForUser.start(requireActivity())
            false
        } else {
            true
        }
    }

    override fun onDestroy() {
        augursPresenter.detachView()
        super.onDestroy()
    }

    private fun addClickEvent() {
        // Opening the order popup only highlights the button; the chosen sort takes effect when
        // the popup's dismiss listener runs.
        btn_menu_order.setOnClickListener {//综合排序
            popupOrderWindow.showAsDropDown(btn_menu_order)
            btn_menu_order.setTextColor(requireContext().resources.getColor(R.color.consult_active))
            btn_menu_order.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter1_seleted, 0)
        }

        // Switches to sort 5 and refreshes right away, then resets the order button to the label
        // that the order popup maps to sort 1.
        btn_menu_sold.setOnClickListener {//销量排序
            sort = 5
            btn_menu_sold.setTextColor(resources.getColor(R.color.consult_active))
            btn_menu_sold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter2_seleted, 0)
            refreshData()

            btn_menu_order.setTextColor(requireContext().resources.getColor(R.color.black))
            btn_menu_order.text = "综合排序"
            btn_menu_order.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter1_unseleted, 0)
        }

        // As with the order button, the filter query changes only through the popup's confirm
        // button.
        btn_menu_filter.setOnClickListener {//筛选
            popupFilterWindow.showAsDropDown(btn_menu_filter)
            btn_menu_filter.setTextColor(requireContext().resources.getColor(R.color.consult_active))
            btn_menu_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter3_seleted, 0)
        }
    }

    // Finds its click targets by walking the children of the inflated layouts, so it depends on
    // their structure. The order layout must hold its TextViews as children of a LinearLayout. The
    // filter layout needs two RecyclerViews and a RelativeLayout at child index 5 with two
    // buttons.
    private fun initPopupWindow() {
        // 排序
        var contentView = LayoutInflater.from(requireContext()).inflate(R.layout.popup_order, null)
        if (contentView is LinearLayout) {
            for (i in 0 until contentView.childCount) {
                val tv = contentView.getChildAt(i)
                if (tv is TextView) {
                    tv.setOnClickListener {
                        btn_menu_order.text = tv.text.toString()
                        // A label that matches none of the four cases leaves sort unchanged but
                        // still changes the button text.
                        when (tv.text.toString()) {
                            "综合排序" -> sort = 1
                            "信用排序" -> sort = 2
                            "价格降序" -> sort = 3
                            "价格升序" -> sort = 4
                        }
                        popupOrderWindow.dismiss()
                    }
                }
            }
        }
        popupOrderWindow.contentView = contentView
        popupOrderWindow.isOutsideTouchable = true
        popupOrderWindow.isFocusable = true
        popupOrderWindow.setBackgroundDrawable(BitmapDrawable())
        // Any dismiss while sort is not 5 refreshes the list, including a dismiss by outside touch
        // without a new choice. While sort is 5 it only restores the sold button's active look.
        popupOrderWindow.setOnDismissListener {
            if (sort != 5) {
                btn_menu_order.setTextColor(requireContext().resources.getColor(R.color.consult_active))
                btn_menu_order.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter1_unseleted, 0)

                btn_menu_sold.setTextColor(resources.getColor(R.color.black))
                btn_menu_sold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter2_unseleted, 0)
                refreshData()
            } else {
                btn_menu_order.setTextColor(requireContext().resources.getColor(R.color.black))
                btn_menu_order.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter1_unseleted, 0)

                btn_menu_sold.setTextColor(resources.getColor(R.color.consult_active))
                btn_menu_sold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter2_seleted, 0)
            }
        }

        // 筛选
        contentView = LayoutInflater.from(requireContext()).inflate(R.layout.popup_filter, null)
        if (contentView is LinearLayout) {
            // Counts only RecyclerView children, so the first one becomes the tag grid over datas1
            // and the second the type grid over datas2, whatever other children sit between them.
            var count = 0
            for (i in 0 until contentView.childCount) {
                val layout = contentView.getChildAt(i)
                if (layout is RecyclerView) {
                    count++
                    when (count) {
                        1 -> {// 标签
                            filter1Adapter = FilterAdapter(requireContext(), datas1, {
                                // Tapping a cell toggles its selected flag, and nothing is queried
                                // until confirm.
                                datas1[it].selected = !datas1[it].selected
                                filter1Adapter.notifyDataSetChanged()
                            })
                            layout.layoutManager = GridLayoutManager(activity, 3)
                            layout.adapter = filter1Adapter
                        }
                        2 -> {// 类型
                            filter2Adapter = FilterAdapter(requireContext(), datas2, {
                                datas2[it].selected = !datas2[it].selected
                                filter2Adapter.notifyDataSetChanged()
                            })
                            layout.layoutManager = GridLayoutManager(activity, 3)
                            layout.adapter = filter2Adapter
                        }
                    }
                }
            }
            // Child 5 is used only when it exists and is a RelativeLayout. Its child 0 clears
            // every selection and both filter lists, and its child 1 applies the current
            // selection.
            if (contentView.childCount > 5) {// 底部确定取消
                val layout = contentView.getChildAt(5)
                if (layout is RelativeLayout) {
                    // Clearing neither refreshes the list nor dismisses the popup, so the cleared
                    // filter is sent by the next refresh.
                    layout.getChildAt(0).setOnClickListener {
                        tagsList.clear()
                        typesList.clear()
                        for (d1 in datas1) {
                            d1.selected = false
                        }
                        filter1Adapter.notifyDataSetChanged()

                        for (d2 in datas2) {
                            d2.selected = false
                        }
                        filter2Adapter.notifyDataSetChanged()
                    }
                    // Example: with tags A and C and type 2 selected, tagsList becomes [A, C] and
                    // typesList becomes [2] before refreshData sends them.
                    layout.getChildAt(1).setOnClickListener {
                        tagsList.clear()
                        for (d1 in datas1) {
                            if (d1.selected)
                                tagsList.add(d1.name)
                        }
                        typesList.clear()
                        for (d2 in datas2) {
                            if (d2.selected)
                                typesList.add(d2.type)
                        }
                        refreshData()
                        popupFilterWindow.dismiss()
                    }
                }
            }
        }
        popupFilterWindow.contentView = contentView
        popupFilterWindow.isOutsideTouchable = true
        popupFilterWindow.isFocusable = true
        popupFilterWindow.setBackgroundDrawable(BitmapDrawable())
        popupFilterWindow.setOnDismissListener {
            // The filter button's look follows the applied tagsList and typesList, not the grids'
            // unconfirmed selections.
            if (tagsList.isEmpty() && typesList.isEmpty()) {
                btn_menu_filter.setTextColor(requireContext().resources.getColor(R.color.black))
                btn_menu_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter3_unseleted, 0)
            } else {
                btn_menu_filter.setTextColor(requireContext().resources.getColor(R.color.consult_filter_selected))
                btn_menu_filter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter3_seleted, 0)
            }
            // Repeats the order and sold button styling from the order popup's dismiss listener,
            // but without its refresh.
            if (sort != 5) {
                btn_menu_order.setTextColor(requireContext().resources.getColor(R.color.consult_active))
                btn_menu_order.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter1_unseleted, 0)

                btn_menu_sold.setTextColor(resources.getColor(R.color.black))
                btn_menu_sold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter2_unseleted, 0)
            } else {
                btn_menu_order.setTextColor(requireContext().resources.getColor(R.color.black))
                btn_menu_order.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter1_unseleted, 0)

                btn_menu_sold.setTextColor(resources.getColor(R.color.consult_active))
                btn_menu_sold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_filter2_seleted, 0)
            }
        }
    }

    // Every sort or filter change reaches the presenter through here, so such a change always
    // restarts at page 1 and replaces the list.
    private fun refreshData() {
        isRefresh = true
        pageNum = 1
        augursPresenter.getAugursList(pageNum, pageSize, sort, tagsList, typesList)
    }

    // Only closes the load footer until the first page has arrived and pages is set. pageNum
    // advances only when another page exists.
    private fun loadData() {
        if (pages == null) rcv_consult.onLoadComplete("", 0)
        pages?.let {
            if (!it.isLastPage) {
                pageNum++
                augursPresenter.getAugursList(pageNum, pageSize, sort, tagsList, typesList)
            } else {
                requireContext().toast("没有更多数据")
                rcv_consult.onLoadComplete("", 500)
            }
        }
    }

    // State changes from the base contract are ignored, and this screen reacts only to success and
    // error.
    override fun onStateChange(state: State) {

    }
}
