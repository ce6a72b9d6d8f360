/*
 * Shows a paged list of topics. Tapping a topic opens its details, or, when the screen was started
 * for a result, hands the tapped topic back to the caller. Both pull-to-refresh and load-more call
 * SquarePresenter.getTopicList. The isRefresh flag is set just before each request and tells
 * success() whether the response replaces the list or is added to its end. pageNum counts the
 * pages loaded so far, and pages holds the last response, which decides whether more can be
 * loaded.
 */
package com.norvetia.muma.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.toast
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.TopicInfo
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.adapter.TopicSquareAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_topic_square.*

class TopicSquareActivity : BaseActivity (), SquareContract.View { companion object {
    fun start(context: Context) {
       context.startActivity(Intent(context,TopicSquareActivity::class.java))
    }
    /**
     * Marks the launch with isSelectTopic, which parseIntent reads so that tapping a topic returns
     * it instead of opening its details.
     */
    fun startActivityForResult(activity: Activity,requestCode : Int) {
        val intent = Intent(activity,TopicSquareActivity::class.java)
        intent.putExtra("isSelectTopic",true)
        activity.startActivityForResult(intent,requestCode)
    }
}
    private val squarePresenter by lazy {SquarePresenter()}
    private var isRefresh = false
    private lateinit var loadView : CommonTextLoadView
    val datas = mutableListOf<TopicInfo>()
    private lateinit var pages : Pages<TopicInfo>
    var isSelectTopic =false
    // Number of pages shown; only loadData raises it and it is never reset, so a refresh keeps the
    // same number of rows.
    private var pageNum = 1
    private var pageSize = 10

    private val topicSquareAdapter by lazy {  TopicSquareAdapter(this , datas){topicInfo ->  //跳到话题详情
        if (isSelectTopic){
            val intent = Intent()
            intent.putExtra("topic_info",topicInfo)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }else {
            TopicDetailsActivity.start(this, topicInfo.id)
        }
    } }

    override fun getLayoutId() = R.layout.activity_topic_square

    override fun onStateChange(state: State) {
    }

    override fun success(type: Int, data: Any) {
        when(type) {
            10103 -> {
                pages = data as Pages<TopicInfo>
                // isRefresh still holds the value set by whichever action sent the request, so a
                // refresh swaps the whole list while a load-more adds to it.
                if (!isRefresh){
                    datas.addAll(pages.list)
                }else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                topicSquareAdapter.notifyDataSetChanged()
                if (isRefresh) rcv.onRefreshComplete("",0) else rcv.onLoadComplete("",0)
            }
        }
    }

    override fun initViews() {
        squarePresenter.attachView(this)
        ctb.setTitle("话题广场",16f)
        ctb.addLeftIcon(1,R.drawable.icon_left_back,11,20){finish()}

        rcv.setLayoutManager(LinearLayoutManager(rcv.context))
        rcv.setAdapter(topicSquareAdapter)
        rcv.addItemDecoration(SpaceItemDecoration(dp2px(1),1F,1,1))
        rcv.addRefreshViewCreator(RefreshCreator { isRefresh = true;refreshData() })
        loadView = object : CommonTextLoadView() {
            override fun doLoading() {  isRefresh = false; loadData() }
        }
        rcv.addLoadViewCreator(loadView)
        // First request; isRefresh is still false here, so its response is added to the empty list
        // and finished through onLoadComplete.
        refreshData()
    }

    override fun parseIntent() {
        super.parseIntent()
        isSelectTopic = intent.getBooleanExtra("isSelectTopic",false)
    }

    private fun refreshData() { //一次请求重新加载已加载过的所有页
        // Asks for page 1, sized to cover every loaded page at once. For example, pageNum 3 with
        // pageSize 10 requests 30 rows.
        squarePresenter.getTopicList(1,pageNum*pageSize)
    }

    private fun loadData() {
        // pages is only set in success(); until one response has arrived there is no next page.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("",0)
            return
        }
        if (  !pages.isLastPage) {
            // pageNum is raised before the request, so it already names the page being fetched.
            pageNum+=1
            squarePresenter.getTopicList(pageNum,pageSize)
        }else {
           toast("没有更多数据")
            rcv.onLoadComplete("",500)
        }
    }

    override fun error(type: Int, data: Any) {
    }

}
