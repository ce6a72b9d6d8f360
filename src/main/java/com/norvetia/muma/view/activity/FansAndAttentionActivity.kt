/*
 * Shows a paged list of people tied to one user, chosen by the `type` extra from the start intent:
 * new followers, followed accounts, or followers. `initViews` builds the adapter and the
 * refreshable list, then asks `SquarePresenter` for data. Replies come back through `success`,
 * which merges each page into the shared `datas` list and ends the list's refresh or load state.
 * `isRefresh`, `pageNum` and `pages` carry state between the request methods and `success`. A
 * follow toggle from a row triggers a full reload.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.ViewGroup

import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.FansAndAttentionInfo
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.redux.action.SquareActionCreator
import com.norvetia.muma.view.adapter.FansAndAttentionAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_fans_and_attenion.*

class FansAndAttentionActivity : BaseActivity(), SquareContract.View {

    // Created on first use. `initViews` attaches it to this view before any request, and
    // `onDestroy` detaches it.
    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }
    override fun error(type: Int, data: Any) {

    }

    // The three list codes run the same steps. Each casts `data` to `Pages<FansAndAttentionInfo>`
    // without a check. The `isRefresh` value set by the last request decides whether the page
    // replaces the list or is appended to it.
    override fun success(type: Int, data: Any) {
        when (type) {
            10108 -> {
                pages = data as Pages<FansAndAttentionInfo>
                // A load appends the next page. A refresh replaces the list, because `refreshData`
                // fetches everything from page 1 again.
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                // Needs `emptyView`. `initViews` creates it before the first request, so a reply
                // can never reach this line before it exists.
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }
                fansAttentionAdapter.notifyDataSetChanged()
                var toastText = ""
                // Ends whichever spinner the request started, with no message and no delay.
                if (isRefresh) {
                    rcv.onRefreshComplete(toastText, 0)
                } else {
                    rcv.onLoadComplete(toastText, 0)
                }
            }
            10109 -> {
                pages = data as Pages<FansAndAttentionInfo>
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }
                fansAttentionAdapter.notifyDataSetChanged()
                var toastText = ""
                if (isRefresh) {
                    rcv.onRefreshComplete(toastText, 0)
                } else {
                    rcv.onLoadComplete(toastText, 0)
                }
            }
            10110 -> {
                pages = data as Pages<FansAndAttentionInfo>
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }
                fansAttentionAdapter.notifyDataSetChanged()
                var toastText = ""
                if (isRefresh) {
                    rcv.onRefreshComplete(toastText, 0)
                } else {
                    rcv.onLoadComplete(toastText, 0)
                }
            }
            // No list is returned here. The code reloads all loaded pages so the rows show current
            // state, then calls `SquareActionCreator.updateAttention()` so other parts of the app
            // can update too.
            10111 -> {
                data as GeneralWrapper
                refreshData()
                SquareActionCreator.updateAttention()
            }
        }
    }

    override fun onStateChange(state: State) {

    }

    companion object {

        /**
         * The extra keys must match the ones `parseIntent` reads.
         */
        fun start(context: Context, type: Int, userId: Int, userName: String) {
            val intent = Intent(context, FansAndAttentionActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("userId", userId)
            intent.putExtra("userName", userName)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_fans_and_attenion


    // Order matters here. The presenter is attached and `emptyView` is built before the first
    // `refreshData`, because `success` reads both.
    override fun initViews() {
        squarePresenter.attachView(this)
        ctb.setTitle(getTypeTitle(), 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            finish()
        }
        // The two ids are passed in a different order depending on `type`. For type 2 the item's
        // id goes first. Types 1 and 3 put the page's `userId` first.
        fansAttentionAdapter = FansAndAttentionAdapter(context = this,
                datas = datas,
                userId = userId,
                cancelOrAddAttentionListener = { userId, mItemUserid, position ->
                    when (type) {
                        1 -> { //新晋粉丝
                            squarePresenter.addFollowing(userId, mItemUserid, position)
                        }
                        2 -> {//他人的关注 和 我的关注
                            squarePresenter.addFollowing(mItemUserid, userId, position)
                        }
                        3 -> {//他人的粉丝 和 我的粉丝
                            squarePresenter.addFollowing(userId, mItemUserid, position)
                        }
                    }
                },
                clickHeaderListener = { userId, mItemUserid ->
                    if (this.userId == userId) {
                        AnotherMCircleActivity.start(this@FansAndAttentionActivity, mItemUserid)
                    } else if (this.userId == mItemUserid) {
                        AnotherMCircleActivity.start(this@FansAndAttentionActivity, userId)
                    }
                })
        with(rcv) {

            setLayoutManager(LinearLayoutManager(context))
            adapter = fansAttentionAdapter

            // Pull-to-refresh reloads every loaded page. The load view fetches only the next page.
            addRefreshViewCreator(RefreshCreator { refreshData() })
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    loadData()
                }
            }
            addLoadViewCreator(loadView)

            // Puts a 1 dp space between rows.
            addItemDecoration(SpaceItemDecoration(this@FansAndAttentionActivity.dp2px(1), 1F, 1, 4))
        }

        initEmptyView()

        refreshData()
    }

    private fun initEmptyView() {
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, rcv, false) as ViewGroup
    }

    override fun parseIntent() {
        super.parseIntent()
        // With no extras, the page defaults to type 1 for user 0.
        type = intent.getIntExtra("type", 1)
        userId = intent.getIntExtra("userId", 0)
        userName = intent.getStringExtra("userName")
    }


    private fun getTypeTitle(): String {
        var title = ""

        // The stored id defaults to 0. So a page opened with `userId` 0 and no stored id counts as
        // the user's own page.
        val isSelf = userId == Preferences.getInt("key_userid",0)
        title = when (type) {
            1 -> {
                getString(R.string.str_module_new_fans)
            }
            2 -> {
                if (isSelf) {
                    getString(R.string.str_my_attention)
                } else {
                    "$userName" + "的关注"
                }
            }
            3 -> {
                if (isSelf) {
                    getString(R.string.str_ny_fans)
                } else {
                    "$userName" + "的粉丝"
                }
            }
            else -> {
                ""
            }
        }
        return title
    }


    // Set by `refreshData` and `loadData` just before each request. `success` reads it to choose
    // between replace and append.
    private var isRefresh: Boolean = false
    // Number of pages loaded so far. Only `loadData` raises it; a refresh keeps it.
    private var pageNum = 1
    private var pageSize = 10
    private var type = 1  //1 新晋粉丝页面   2 他人的关注 和 我的关注   3 他人的粉丝 和 我的粉丝
    private var userId = 0
    private var userName = ""
    // Left unset until the first list reply. `loadData` checks it before reading `isLastPage`.
    private lateinit var pages: Pages<FansAndAttentionInfo>
    private var datas: MutableList<FansAndAttentionInfo> = mutableListOf()
    private lateinit var fansAttentionAdapter: FansAndAttentionAdapter
    private lateinit var loadView: CommonTextLoadView
    private lateinit var emptyView: ViewGroup

    // Reloads every page fetched so far in a single request
    private fun refreshData() {
        isRefresh = true
        when (type) {
            1 -> { //新晋粉丝
                // Example: after two loads `pageNum` is 3, so this asks for page 1 with size 30.
                // That covers the same rows in one request.
                squarePresenter.getNewFollowerList(1, pageSize * pageNum,userId)
            }
            2 -> {//他人的关注 和 我的关注
                squarePresenter.getFollowList(1, pageSize * pageNum,userId)
            }
            3 -> {//他人的粉丝 和 我的粉丝
                squarePresenter.getFollowerList(1, pageSize * pageNum,userId)
            }
        }

    }


    private fun loadData() {
        isRefresh = false
        // If no page has arrived yet, or the last page says there is no more, no request is sent.
        if (this::pages.isInitialized && !pages.isLastPage) {
            // Example: `pageNum` 1 becomes 2, and the request is page 2 with size 10. The counter
            // rises before the reply arrives.
            pageNum++
            when (type) {
                1 -> {
                    squarePresenter.getNewFollowerList(pageNum, pageSize, userId)
                }
                2 -> {
                    squarePresenter.getFollowList(pageNum, pageSize, userId)
                }
                3 -> {
                    squarePresenter.getFollowerList(pageNum, pageSize, userId)
                }
            }
        } else {
            // No further page, or no first page yet: the loader still has to be told to finish,
            // after a 500 delay, or it stays in its loading state.
            toast("没有更多数据")
            rcv.onLoadComplete("", 500)
        }
    }


    // Detaching stops the presenter from calling back into a destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        squarePresenter.detachView()
    }

}
