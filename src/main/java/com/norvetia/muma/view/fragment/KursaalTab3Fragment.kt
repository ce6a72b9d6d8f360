/*
 * Shows a pull-to-refresh list of talks with a top banner, fed by two presenters that call back
 * into success and error with a numeric type telling which request answered. Refreshing asks for
 * the banner and for page one sized to cover every page loaded so far, while loading more asks for
 * the next single page. The shared isRefresh flag, set before each request, tells success whether
 * to replace or append the rows in datas. The presenters must be attached in initViews before any
 * request is made.
 */
package com.norvetia.muma.view.fragment

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.AdvertisingInfo
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.Talk
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.activity.StatusActivity
import com.norvetia.muma.view.activity.general.BrowserActivity
import com.norvetia.muma.view.adapter.SquareAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import kotlinx.android.synthetic.main.load_refresh_view_layout.*

class KursaalTab3Fragment:BaseFragment(),SquareContract.View,AnotherContract.View{

    override fun success(type: Int,data:Any) {

        // Type 10301 is the one passed to getAdvertisingList, so that branch handles banner data.
        // Type 10106 handles pages of talks.
        when(type){
            10106 -> {
                pages = data as Pages<Talk>
                // The last page is kept in pages so that loadData can read isLastPage.
                val mLists = pages!!.list

                if(mLists != null){
                    // isRefresh is set by whichever action started the request. If a refresh and a
                    // load-more overlap, both responses follow the later setting.
                    if(!isRefresh){
                        //加载更多
                        if(!mLists.isEmpty()) datas.addAll(mLists)
                    } else {
                        //刷新
                        datas.clear()
                        if(!mLists.isEmpty()) datas.addAll(mLists)
                    }
                    // datas is the list the adapter was built with, so it is changed in place and
                    // then the adapter is notified.
                    squareAdapter.notifyDataSetChanged()

                    if(isRefresh) rcv.onRefreshComplete("",0)
                    else rcv.onLoadComplete("",0)
                }
            }

            10301 -> {
                val mData = data as List<AdvertisingInfo>
                // The callback receives the tapped banner index. The browser opens only when that
                // item has a non-empty location.
                squareAdapter.renderBannerLayout(mData) {
                    val mUrl = mData[it].location
                    if(mUrl != null && mUrl.isNotEmpty()){
                        BrowserActivity.start(
                            context as Activity,
                            mData[it].name,
                            mUrl
                        )
                    }
                }
                // Both indicators are ended because the banner request is issued during a refresh.
                rcv.onRefreshComplete("", 0)
                rcv.onLoadComplete("", 0)
            }
        }
    }

    // Every failure ends both indicators, whatever its type, so neither spinner is left running.
    override fun error(type: Int,data:Any) {
        rcv.onRefreshComplete("", 0)
        rcv.onLoadComplete("", 0)
    }

    override fun getLayoutRes(): Int = R.layout.load_refresh_view_layout

    override fun onStateChange(state: State) {
    }

    private val squarePresenter by lazy {
        SquarePresenter()
    }

    private val anotherPresenter by lazy {
        AnotherPresenter()
    }

    override fun initViews(view: View) {
        //先要给presenter初始化再使用 view需要是存在的
        squarePresenter.attachView(this)
        anotherPresenter.attachView(this)

        // 设置Recycle相关参数
        squareAdapter = SquareAdapter(context!!,datas,2,{
            //跳转话题详情
            StatusActivity.start(context,it.talk.id)
        },{
            AnotherMCircleActivity.start(context!!,it)
        },{ user_id:Int, status_id:Int ->
            squarePresenter.insertVote(VoteParams(VoteParams.VoteInfo(5,status_id.toString(),Preferences.getInt("key_userid",0)!!.toString(),user_id.toString())))
        })

        view_margin75.visible()

        with(rcv){
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = squareAdapter
            // 添加自定义的下拉刷新loadView
            addRefreshViewCreator(RefreshCreator{
                isRefresh = true
                refreshData()
            })
            // 添加自定义的加载更多loadView
            loadView = object : CommonTextLoadView(){
                override fun doLoading() {
                    isRefresh = false
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
            // 添加自定义的ItemDecoration
            addItemDecoration(SpaceItemDecoration(context!!.dp2px(8),1f, 1, 4))
        }
    }

    // This list is shared with squareAdapter and filled only by success.
    private val datas = mutableListOf<Talk>()
    // Stays null until the first talk page arrives, and until then load-more does nothing.
    private var pages:Pages<Talk>? = null
    private lateinit var loadView: CommonTextLoadView
    private lateinit var squareAdapter : SquareAdapter
    private var isRefresh: Boolean = false
    // Counts the pages loaded so far. Refresh never resets it.
    private var pageNum: Int = 1
    private var pageSize = 5

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refreshes every time the fragment becomes visible, not only the first time.
        if(isVisibleToUser) {
            refreshData()
        }
    }

    private fun refreshData(){
        isRefresh = true
        //获取广告数据 for topBannerLayout
        anotherPresenter.getAdvertisingList(6,10301)

        //获取广场话题列表
        val tmpNum = pageNum * pageSize //重新加载已加载的全部条目
        // This re-requests everything already shown in one page. For example, with pageNum 3 and
        // pageSize 5 it asks for page 1 with 15 items.
        squarePresenter.getTalkListByFollower(1,tmpNum, Preferences.getInt("key_userid",0)!!)
    }

    private fun loadData(){
        if(pages != null){
            if(!pages!!.isLastPage){
                // pageNum is advanced before the request is sent, so later refreshes include this
                // page.
                pageNum += 1
                //获取广场话题列表
                squarePresenter.getTalkListByFollower(pageNum,pageSize, Preferences.getInt("key_userid",0)!!)
            } else {
                context!!.toast("没有更多数据")
                // On the last page no request is made, so the load indicator is ended here.
                rcv.onLoadComplete("", 500)
            }
        }
    }
}
