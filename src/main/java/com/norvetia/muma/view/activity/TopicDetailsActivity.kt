/*
 * Shows one topic's header and a paged list of its talks, with pull-to-refresh and load-more. The
 * activity attaches itself to SquarePresenter as its view and asks for the topic and for the first
 * page. Results come back through success, keyed by an integer type: the topic fills the adapter's
 * header, and each page of Talk either replaces or extends the shared datas list that the adapter
 * draws. The isRefresh flag is set before every list request and decides both of those outcomes. A
 * StringState of UPDATE_TOPIC_DYNAMIC reloads the list, and a scroll listener fades the toolbar in
 * as the header scrolls away.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.norvetia.muma.R
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.Talk
import com.norvetia.muma.mvp.model.TopicInfo
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.view.adapter.SquareAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_topic_details.*

class TopicDetailsActivity : BaseActivity(),SquareContract.View{
    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }
    private  var pages: Pages<Talk>?=null
    // The adapter gets this same list instance, so changes made here show up after
    // notifyDataSetChanged.
    private val datas: ArrayList<Talk> = arrayListOf()
    // Counts how many pages are loaded so far; only loadData advances it.
    private var pageNum: Int = 1
    private var pageSize: Int = 5
    private lateinit var topicInfo: TopicInfo
    private lateinit var squareAdapter: SquareAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    private var isRefresh: Boolean=false
    private lateinit var loadView:CommonTextLoadView
    private var topicId: Int = 0;


    // Type 10112 carries the TopicInfo and type 10113 carries a Pages<Talk>; any other type is
    // ignored.
    override fun success(type: Int, data: Any) {
        when (type) {
            10112 -> {
                topicInfo=data as TopicInfo
                // The header's publish action opens PublishDynamicActivity for this topic, passing
                // the topic name just received.
                squareAdapter.renderTopicDetails(topicInfo,{PublishDynamicActivity.start(this,2,topicId,topicInfo.name)})
            }
            10113 -> {
                pages = data as Pages<Talk>
                // isRefresh is read here, after the request has returned. A refresh that finishes
                // after a load-more has started is therefore treated as that load-more and its
                // items are appended.
                if (!isRefresh) {
                    datas.addAll(pages!!.list)
                } else {
                    datas.clear()
                    datas.addAll(pages!!.list)
                }
                squareAdapter.notifyDataSetChanged()

                // A refresh also puts the toolbar back to its hidden state with the white back
                // icon, because the list is now showing its top again.
                if (isRefresh) {
                    rcv.onRefreshComplete("", 0)
                    ctb.isShow(false)
                    ctb.setTitle("", 16f)
                    (ctb.getViewByTag(1) as ImageView).setImageResource(R.drawable.icon_left_back_whrite)

                } else {
                    rcv.onLoadComplete("", 0)
                }

            }
            else -> {

            }
        }
    }

    override fun onStateChange(state: State) {
        when (state) {
            is StringState -> renderStringState(state)
            else -> {
            }
        }
    }

    private fun renderStringState(state: StringState) {
        when (state.type) {
            "UPDATE_TOPIC_DYNAMIC" -> {
                refreshData()
            }

            else -> {
            }
        }
    }

    override fun error(type: Int, data: Any) {
    }

    override fun initViews() {
        squarePresenter.attachView(this)
        // The three lambdas open a talk by its id, open AnotherMCircleActivity with the item, and
        // send a vote built from the stored user id and the clicked value.
        squareAdapter = SquareAdapter(this, datas, 3,{
            StatusActivity.start(this,it.talk.id) }, {
            AnotherMCircleActivity.start(this,it)
        }) { it, isagree ->
                squarePresenter.insertVote(VoteParams(VoteParams.VoteInfo(5,isagree.toString(),Preferences.getInt("key_userid", 0)!!.toString(),it.toString())))

        }
        ctb.setTitle("", 16f)
        ctb.titleText.gone()
        ctb.addLeftIcon(1, R.drawable.icon_left_back_whrite, 11, 22) {
            finish()
        }
        rcv.apply {
            mLayoutManager= LinearLayoutManager(context)
            layoutManager = mLayoutManager
            adapter = squareAdapter
            // A pull only sets isRefresh before calling refreshData, so a pull always reloads
            // every page already loaded.
            addRefreshViewCreator(RefreshCreator { isRefresh = true;refreshData()})
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    isRefresh = false
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
            addItemDecoration(SpaceItemDecoration(dp2px(8), 1.0f, 1, 4))
            // Fades the toolbar in while the topic header scrolls out of view
            this.addOnScrollListener(object :RecyclerView.OnScrollListener(){
                var alpha: Int = 0
                var scale=0f
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val abs = Math.abs(Math.abs(getScrollYDistance()))
                    // locationY is how far the first visible item's top sits from the 50dp mark,
                    // ignoring the sign.
                    val locationY = Math.abs(abs-context.resources.getDimension(R.dimen.dp_50).toInt())
                    if(mLayoutManager.findFirstVisibleItemPosition()==0&&locationY<=
                            context.resources.getDimension(R.dimen.dp_248).toInt()){
                        getScrollYDistance()
                        ctb.isShow(false)
                        (ctb.getViewByTag(1) as ImageView).setImageResource(R.drawable.icon_left_back_whrite)
                        // The alpha grows with that distance over 198dp. For example, locationY =
                        // 99dp gives scale 0.5 and an alpha of 127.
                        scale=(locationY.toFloat()/(context.resources.getDimension(R.dimen.dp_198).toInt()))
                        alpha = (255 * scale).toInt()
                        ctb.setBackgroundColor(Color.argb(alpha,255,255,255))
                    }else{
                        ctb.isShow(true)
                        (ctb.getViewByTag(1) as ImageView).setImageResource(R.drawable.icon_left_back)
                        // Once the header has scrolled out of range, the toolbar is made fully
                        // opaque. The alpha < 255 check skips repeating this on later scroll
                        // events.
                        if (alpha <255) {
                             alpha = 255
                            ctb.setBackgroundColor(Color.argb(alpha,255,255,255))
                        }
                    }
                }
            })
        }
        squarePresenter.getTopicById(topicId)
        refreshData()

    }
    // Returns the top of the first visible child, which turns negative as that child scrolls up.
    fun getScrollYDistance(): Int {
        val position = mLayoutManager.findFirstVisibleItemPosition()
        val view = mLayoutManager.findViewByPosition(position)!!
        return view.top
    }

    private fun refreshData() {
        isRefresh = true
        // Loads every page seen so far as one page of pageNum * pageSize items. For example, after
        // three loads with pageNum 3, this asks for page 1 with 15 items, so pageNum stays valid
        // for the next load-more.
        squarePresenter.getTalkListByTopic(1, pageNum * pageSize,topicId)
    }

    private fun loadData() {
        isRefresh = false
        // Does nothing until the first page has arrived, since isLastPage comes from the last
        // response.
        if (pages!=null) {
            val isLastPage = pages!!.isLastPage
            if (!isLastPage) {//为不是最后一页
                pageNum++
                squarePresenter.getTalkListByTopic(pageNum, pageSize,topicId)
            } else {
                toast("没有更多数据")
                // Closes the load indicator after a 500 ms delay, because no request is made that
                // would close it.
                rcv.onLoadComplete("", 500)
            }
        }

    }
    override fun parseIntent() {
        super.parseIntent()
        // When the extra is missing, topicId stays 0 and that value is used for the requests.
        topicId = intent.getIntExtra("topicId", 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        squarePresenter.detachView()
    }

    override fun getLayoutId(): Int =R.layout.activity_topic_details
    companion object {
        fun start(context: Context, topicId: Int) {
            context.startActivity(Intent(context, TopicDetailsActivity::class.java).apply {
                // The key must match the one read in parseIntent.
                putExtra("topicId", topicId)
            })
        }
    }

}
