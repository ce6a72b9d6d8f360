/*
 * Shows a profile page for the user id passed in the intent: initViews attaches the presenter,
 * wires three RecyclerViews and the click handlers, then asks the presenter for details, services
 * and comments for that id. Results arrive later through success, where the type code picks the
 * branch that fills the header, the service list or the comment list. Both service adapters share
 * datasToShow, and the selected service is copied into targetId, augurTypeStr, description and
 * price, which btn_submit hands to BillConfirmActivity. canNext blocks submission until a service
 * has been selected, either by a tap or by the first-item auto-selection.
 */
package com.norvetia.muma.view.activity.fortuneteller

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.AugursInfo
import com.norvetia.muma.mvp.model.AugursProduct
import com.norvetia.muma.mvp.model.AugursProductInfo
import com.norvetia.muma.mvp.model.BillCommentBean
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.adapter.CommentAdapter
import com.norvetia.muma.view.adapter.ServiceAdapter
import com.norvetia.muma.view.adapter.ServiceShowAdapter

import kotlinx.android.synthetic.main.activity_fortuneteller.*

class FortunetellerActivity : BaseActivity(), AugursContract.View {

    private lateinit var serviceAdapter: ServiceAdapter
    private lateinit var serviceShowAdapter: ServiceShowAdapter
    private lateinit var commentAdapter: CommentAdapter
    // Stays -1 when the intent has no extra; the value is still passed unchanged to every
    // presenter call and to the saved chat id.
    private var userId: Int = -1
    private var targetId: Int = 0
    // Only ever set to true here, by the tap handler or the 10403 branch; nothing in this class
    // sets it back to false.
    private var canNext: Boolean = false
    private val augursPresenter by lazy { AugursPresenter() }
    private val datas = mutableListOf<BillCommentBean>()
    // The adapters are built with this list instance, so success refills it with clear and addAll
    // instead of assigning a new list.
    private var datasToShow = mutableListOf<AugursProductInfo>()
    private var augurTypeStr: String = ""
    private var description: String = ""
    private var price: String = ""
    // Filled only by the 10402 branch, so it stays empty if submit is pressed before the detail
    // result arrives.
    private var nickName: String = ""


    override fun parseIntent() {
        // Read before super.parseIntent so userId is already set when the base class continues
        // setup.
        userId = intent.getIntExtra("userId", -1)
        super.parseIntent()
    }

    override fun getLayoutId() = R.layout.activity_fortuneteller

    override fun initViews() {
        augursPresenter.attachView(this)
        ctb.addLeftIcon(2, R.drawable.icon_left_back_whrite, 11, 22) {
            finish()
        }
        // The callback receives the tapped position; clearing every flag before setting one keeps
        // a single selection, e.g. tapping position 1 of three items leaves only item 1 selected
        // and tv_fee showing its price.
        serviceAdapter = ServiceAdapter(this, datasToShow) {
            datasToShow?.forEach {
                it.selected = false
            }
            datasToShow[it].selected = true
            serviceAdapter.notifyDataSetChanged()
            canNext = true
            targetId = datasToShow[it].id
            augurTypeStr = datasToShow[it].augurTypeStr
            description = datasToShow[it].description
            price = datasToShow[it].price.toString()
            tv_fee.text = datasToShow[it].price.toString()
        }
        // Shows the same datasToShow list and has no selection callback.
        serviceShowAdapter = ServiceShowAdapter(this, datasToShow)
        commentAdapter = CommentAdapter(this, datas)
        rcv.setAdapter(serviceAdapter)
        rcv.setLayoutManager(LinearLayoutManager(this))
        rcv_choose.setAdapter(serviceShowAdapter)
        rcv_choose.setLayoutManager(LinearLayoutManager(this))
        rcv_comment.setAdapter(commentAdapter)
        rcv_comment.setLayoutManager(LinearLayoutManager(this))
        addClickEvent()
        // load the teller's details, services and first comments
        augursPresenter.getAugursDetail(userId)
        augursPresenter.getAugursProduct(userId)
        augursPresenter.getEvaluates(1, 2, userId)
        tv_service.text = """1.您提交订单后15分钟内未完成订单金额的足额支付，该笔订单将自动取消；
2.订单支付成功后24小时内，占卜师未向您提供咨询解答服务，该笔订单实付金额将自动退回到您的付款账户（优惠券暂不支持退还），该笔订单将自动取消；
3.如您在咨询服务结束后7个自然日内发起订单投诉（超时将无法操作），平台将在3个工作日内予以处理，确认投诉无异议后会将订单实付金额退回到您的付款账户；如投诉无效，订单将恢复为正常；
4.如果在咨询服务过程中，咨询师未有效解答您的问题或者服务态度有不佳之处，你可以投诉申请退款（但要注意的是，由于占卜师测算需要耗费很大精力，若您觉得咨询师所测算内容和您的实际情况相差很大，您要在咨询服务初期及时提出，如果咨询结束再提出退款申请，届时则无法退款，请您理解）。
5.占卜师所提供服务的观点和内容，均不代表本平台任何立场，仅供您娱乐之用，若占卜师与您之间发生任何纠纷，均由您自行与占卜师进行沟通解决，与平台无关，平台仅为您与占卜师之间提供居间撮合服务，不参与实际的咨询解答事项。"""
    }

    override fun onDestroy() {
        augursPresenter.detachView()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Hides the service chooser each time the screen resumes, including on return from
        // BillConfirmActivity.
        layout_service_choose.gone()
    }

    private fun addClickEvent() {
        layout_augur.setOnClickListener {
            AnotherMCircleActivity.start(this@FortunetellerActivity, userId)
        }
        // Tapping the overlay itself dismisses it.
        layout_service_choose.setOnClickListener { layout_service_choose.gone() }
        btn_ask.setOnClickListener {
            // Any stored role other than -1 blocks the chooser; users with no stored role open it
            // only when at least one service is loaded, otherwise they get a toast.
            if (Preferences.getInt("key_user_role", -1) != -1) {
                toast("占卜师身份无法进行咨询服务")
            } else if (datasToShow.size > 0)
                layout_service_choose.visible()
            else toast("该占卜师暂无咨询服务")
        }
        btn_submit.setOnClickListener {
            if (canNext) {
                // The chat id is the teller id with a "muma_" prefix, e.g. userId 42 gives
                // "muma_42"; it and the name are saved before BillConfirmActivity starts.
                Preferences.saveString("key_communication_id", "muma_" + userId)
                Preferences.saveString("key_communication_name", nickName)
                Log.d("===chat", Preferences.getString("key_communication_id") + " " + Preferences.getString("key_communication_name"))
                BillConfirmActivity.start(this@FortunetellerActivity, nickName, targetId, userId, augurTypeStr, description, price)
            } else {
                toast("请选择要咨询的服务")
            }
        }
        btn_comment.setOnClickListener {
            CommentAboutTellerActivity.start(this@FortunetellerActivity, userId)
        }
    }

    override fun onStateChange(state: State) {

    }

    companion object {
        /**
         * Puts userId under the "userId" key that parseIntent reads back.
         */
        fun start(context: Context, userId: Int) {
            val intent = Intent(context, FortunetellerActivity::class.java)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }
    }


    override fun success(type: Int, data: Any) {
        when (type) {
            // Detail result: fills the header, tags, summary and the three scores.
            10402 -> {
                val data = data as AugursInfo
                user_img.displayFromInternet(data.faceUrl.toString())
                user_star.text = data.horoscope.toString()
                user_name.text = data.nickName.toString()
                user_name_sub.text = data.sentence.toString()
                user_account.text = data.nums.toString().toString()
                user_rate.text = "评分: " + data.score + "分"
                tv_user_good.text = data.goodAt.toString()
                tv_user_experience.text = data.experience.toString()
                // Tags are separated by ";", e.g. "a;b" gives two tag views; removeAllViews first
                // keeps a repeated result from stacking duplicates.
                val tags = data.tags.split(";")
                layout_auto_line.removeAllViews()
                for (i in 0 until tags.size) {
                    val tagView = LayoutInflater.from(this).inflate(R.layout.item_auto_line, null)
                    // Only inflated views that are TextViews are added; any other view is dropped.
                    if (tagView is TextView) {
                        tagView.text = tags[i]
                        layout_auto_line.addView(tagView)
                    }
                }
                nickName = data.nickName.toString()
                user_summary.text = data.summary.toString()
                tv_quality.text = data.quality.toString()
                tv_attitude.text = data.attitude.toString()
                tv_speed.text = data.rate.toString()
                // Each rating bar takes its value by parsing the text just written into the
                // matching TextView.
                bar_quality.rating = tv_quality.text.toString().toFloat()
                bar_attitude.rating = tv_attitude.text.toString().toFloat()
                bar_speed.rating = tv_speed.text.toString().toFloat()
            }
            // Service result: replaces the shared list and auto-selects the first service so
            // submit works without a tap.
            10403 -> {
                val data = data as AugursProduct
                datasToShow.clear()
                datasToShow.addAll(data.product!!)
                if (datasToShow!!.size > 0) {
                    // Mirrors the tap handler's field updates for position 0.
                    datasToShow!!.get(0).selected = true
                    serviceAdapter.notifyDataSetChanged()
                    canNext = true
                    targetId = datasToShow.get(0).id
                    augurTypeStr = datasToShow.get(0).augurTypeStr
                    description = datasToShow.get(0).description
                    price = datasToShow.get(0).price.toString()
                    tv_fee.text = datasToShow.get(0).price.toString()
                }
                serviceShowAdapter.notifyDataSetChanged()
                serviceAdapter.notifyDataSetChanged()
                // With no services, the service display section is hidden.
                if (datasToShow?.size == 0) {
                    layout_service_show.gone()
                }
                // A positive count is shown in parentheses in the feedback header, e.g. 3 gives
                // "(3)"; zero or less hides the whole comment section.
                if (data.evaluateNums > 0)
                    tv_feedback.text = "评价反馈 (" + data.evaluateNums + ")"
                else layout_comment.gone()
            }
            // Comment result: the list is replaced by this page's items, not appended to.
            10415 -> {
                val data = data as Pages<BillCommentBean>
                datas.clear()
                datas.addAll(data.list)
                commentAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun error(type: Int, data: Any) {

    }

    override fun onBackPressed() {
        // Back first closes an open service chooser and leaves the activity only when the chooser
        // is already hidden.
        if (layout_service_choose.visibility == View.VISIBLE) {
            layout_service_choose.gone()
        } else {
            super.onBackPressed()
        }
    }

}
