/*
 * Builds the profile screen for the signed-in user. initViews attaches both presenters, wires the
 * toolbar, pull-to-refresh and click listeners, and calls refreshData when a stored user id
 * exists. refreshData sends requests whose results come back through success(type, data), where
 * the numeric type picks which views to fill: tags, basic profile, order badges, role and unread
 * messages. The role result (10425) decides whether the augur or the ordinary layout is shown,
 * then asks for the matching order counts. Preferences holds the state shared across calls (user
 * id, stored role, nickname, avatar), and canNext gates every navigation on login and a completed
 * profile.
 */
package com.norvetia.muma.view.fragment

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.inVisible
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.MsgUnreadWrapper
import com.norvetia.muma.mvp.model.UnReadInfo
import com.norvetia.muma.mvp.model.UserLabel
import com.norvetia.muma.mvp.model.UserRole
import com.norvetia.muma.mvp.model.UserSimpleInfoWrapper
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.view.activity.CompleteInfoForUser
import com.norvetia.muma.view.activity.FansAndAttentionActivity
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.MsgActivity
import com.norvetia.muma.view.activity.MyCollectActivity
import com.norvetia.muma.view.activity.MyDivinationActivity
import com.norvetia.muma.view.activity.SettingActivity
import com.norvetia.muma.view.activity.augur.MyIncomeActivity
import com.norvetia.muma.view.activity.fortuneteller.CouponsActivity
import com.norvetia.muma.view.activity.fortuneteller.MyFavorActivity
import com.norvetia.muma.view.activity.fortuneteller.MyUniverseActivity
import com.norvetia.muma.view.activity.general.WebActivity
import com.norvetia.muma.view.activity.orders.OrdersManagerActivity
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.toolbar.CommonToolBar
import com.tendcloud.tenddata.TCAgent
import kotlin.collections.arrayListOf

/**
 * 我的
 */

class MineFragment : BaseFragment(), UserContract.View ,AugursContract.View {

    /**
     * Created on first access. initViews attaches this fragment as its view before any request is
     * sent, so results arrive through success and error.
     */
    private val userPresenter: UserPresenter by lazy {
        UserPresenter()
    }

    /**
     * Both presenters report into the same success and error methods, so only the type code tells
     * their results apart.
     */
    private val augursPresenter: AugursPresenter by lazy {
        AugursPresenter()
    }

    private lateinit var lp: RelativeLayout.LayoutParams
    /**
     * Id sent with the tag, profile and online-status requests. It stays 0 until initViews or
     * refreshData reads it from Preferences, and 0 means no stored user.
     */
    private var userId: Int = 0

    /**
     * Only StringState is handled; any other State is ignored.
     */
    override fun onStateChange(state: State) {
        if (state is StringState) {
            renderStringState(state)
        }
    }

    /**
     * Gate for every navigation on this screen. With no stored user id it opens login and returns
     * false. With an id but key_complete not true, it opens profile completion and returns false.
     * It returns true only when both hold, and callers start their activity only then.
     */
    fun canNext(): Boolean {
        var can: Boolean = false
        val mId = Preferences.getInt(key = "key_userid",defaultValue = 0)
        if(mId==0){
            LoginActivity.start(requireActivity())
        }else{
            if(Preferences.getBoolean(key = "key_complete",defaultValue = false) == false){
                CompleteInfoForUser.start(requireActivity())
            }else {
                can = true
            }
        }
        return  can
    }

    override fun success(type: Int, data: Any) {
        when(type) {
            10005 -> {
                val tags: List<UserLabel> = data as List<UserLabel>
                var tagName: ArrayList<String> = arrayListOf<String>()
                // Only the names are kept, in server order, which is the order they take on
                // screen.
                tags.forEach {
                    tagName.add(it.tagName)
                }
                var v: TextView
                // Tags fill the children of layout_random from index 1; child 0 is never touched.
                // Child i shows tagName[i - 1], and children beyond the list are set invisible.
                // Example: 4 children and 2 tags give children 1 and 2 the two names and hide
                // child 3. With only one child, the range 1..0 is empty and nothing changes.
                for (childIndex in 1..requireView().findViewById<RelativeLayout>(R.id.layout_random).childCount - 1) {
                    v = requireView().findViewById<RelativeLayout>(R.id.layout_random).getChildAt(childIndex) as TextView
                    if (childIndex - 1 < tagName.size) {
                        v.visible()
                        v.text = tagName[childIndex - 1]
                    } else
                        v.inVisible()
                }
            }

            10008 -> {
                val user: UserSimpleInfoWrapper.UserSimpleInfo = data as UserSimpleInfoWrapper.UserSimpleInfo

                // The nickname is saved so the fans and attention listeners can pass it to
                // FansAndAttentionActivity later.
                Preferences.saveUserNickName(user.nickName)
                requireView().findViewById<TextView>(R.id.tv_constellation).text = user.horoscope
                requireView().findViewById<TextView>(R.id.tv_username).text = user.nickName
                // A sex value of 1 selects the man icon; any other value selects the women icon.
                requireView().findViewById<ImageView>(R.id.iv_sex).displayFromLocal(
                    if (user.sex == 1) {
                        R.drawable.icon_sex_man
                    } else {
                        R.drawable.icon_sex_women
                    }
                )
                // A null motto leaves whatever sign text is already shown.
                user.motto?.apply {
                    requireView().findViewById<TextView>(R.id.tv_user_sign).text = this
                }
                // A null face leaves the header untouched. A non-empty face is stored under
                // key_user_avatar and loaded from the network. An empty one shows a default
                // picture chosen by sex and leaves the stored avatar as it was.
                user.face?.apply {

                    if (this.length > 0) {
                        Preferences.saveString("key_user_avatar", this)
                        requireView().findViewById<CornerImageView>(R.id.corner_header).displayFromInternet(this)
                    } else {
                        requireView().findViewById<CornerImageView>(R.id.corner_header).setImageResource(
                            if (user.sex == 1) {
                                R.drawable.icon_boy_choose
                            } else {
                                R.drawable.icon_girl_choose
                            }
                        )
                    }
                }
                // Counts are shown with the suffix text appended, so fansNum 12 gives "12 粉丝".
                requireView().findViewById<TextView>(R.id.tv_fans_num).text = "${user.fansNum} 粉丝"
                requireView().findViewById<TextView>(R.id.tv_attention_num).text = "${user.followNum} 关注"
            }
            10412 ->{
                // Each entry sets one badge by orderStatus: 0 is the to-pay badge, 1 the to-ask
                // badge and 2 the in-ask badge. A positive totalNum shows the count; zero or less
                // hides the badge. Other statuses are ignored, and a status missing from the list
                // keeps its badge as before. Example: entries (0, 3) and (2, 0) show "3" on
                // to-pay, hide in-ask and leave to-ask unchanged.
                val bill: List<UnReadInfo> = data as List<UnReadInfo>
                for (i in 0 until bill.size) {
                    if (bill[i].totalNum > 0) {
                        when (bill[i].orderStatus) {
                            0 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_to_pay_count).visible()
                                requireView().findViewById<TextView>(R.id.tv_bill_to_pay_count).text = bill[i].totalNum.toString()
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_to_ask_count).visible()
                                requireView().findViewById<TextView>(R.id.tv_bill_to_ask_count).text = bill[i].totalNum.toString()
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_in_ask_count).visible()
                                requireView().findViewById<TextView>(R.id.tv_bill_in_ask_count).text = bill[i].totalNum.toString()
                            }
                        }
                    } else {
                        when (bill[i].orderStatus) {
                            0 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_to_pay_count).gone()
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_to_ask_count).gone()
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_in_ask_count).gone()
                            }
                        }
                    }
                }
            }

            10413 ->{
                // Same rule as 10412, applied to the augur badges, but only statuses 1 and 2 map
                // to a badge; status 0 and any other value are skipped.
                val bill: List<UnReadInfo> = data as List<UnReadInfo>
                for (i in 0 until bill.size) {
                    if (bill[i].totalNum > 0) {
                        when (bill[i].orderStatus) {
                            1 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_to_ask_count_augur).visible()
                                requireView().findViewById<TextView>(R.id.tv_bill_to_ask_count_augur).text = bill[i].totalNum.toString()
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_in_ask_count_augur).visible()
                                requireView().findViewById<TextView>(R.id.tv_bill_in_ask_count_augur).text = bill[i].totalNum.toString()
                            }
                        }
                    } else {
                        when (bill[i].orderStatus) {
                            1 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_to_ask_count_augur).gone()
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.tv_bill_in_ask_count_augur).gone()
                            }
                        }
                    }
                }
            }
            10425 ->{
                // The pull-to-refresh spinner is stopped here, when the role result arrives,
                // whatever the state of the other requests.
                requireView().findViewById<SwipeRefreshLayout>(R.id.layout_refresh).isRefreshing = false
                val roles: List<UserRole> = data as List<UserRole>
                var isOnlineAugur: Boolean = false
                // Looks for the first role whose ruleContent is "1". It stores key_user_role as 0,
                // takes online == 1 as the current status, then stops. With no such role nothing
                // is stored and isOnlineAugur stays false.
                if(!roles.isNullOrEmpty()){

                        for (i in 0 until roles.size) {
                            if (roles[i].ruleContent == "1") {
                                Preferences.saveInt("key_user_role",0)
                                isOnlineAugur = roles[i].online == 1
                                break
                            }
                        }
                }

                // The layout is chosen from the stored role, not from this response alone, so a
                // role stored by an earlier call also selects the augur layout.
                val  role:Int? = Preferences.getInt(key = "key_user_role",defaultValue = -1)
                if(role!= -1){
                    // Augur layout: shows the role tag and the online switch, swaps the user block
                    // for the augur block and the coupon row for the income row, and hides the
                    // join-as-augur entry and its divider.
                    requireView().findViewById<TextView>(R.id.tag_user_role).visible()
                    requireView().findViewById<LinearLayout>(R.id.layout_online).visible()

                    requireView().findViewById<LinearLayout>(R.id.layout_user).gone()
                    requireView().findViewById<LinearLayout>(R.id.layout_augurs).visible()

                    requireView().findViewById<RelativeLayout>(R.id.layout_coupon).gone()
                    requireView().findViewById<RelativeLayout>(R.id.layout_income).visible()

                    requireView().findViewById<View>(R.id.line_augur).gone()
                    requireView().findViewById<RelativeLayout>(R.id.layout_augur).gone()

                    val c: Context = requireContext()

                        // btn_fun1 shows the current status in the active colour and btn_fun2 the
                        // other choice in the inactive colour. The btn_fun2 click handler reads
                        // that label to decide which status to send.
                        if (isOnlineAugur) {
                            requireView().findViewById<TextView>(R.id.btn_fun1).text = "在线"
                            requireView().findViewById<TextView>(R.id.btn_fun2).text = "离线"

                            requireView().findViewById<TextView>(R.id.btn_fun1)
                                .setTextColor(c.resources.getColor(R.color.consult_active))
                            requireView().findViewById<TextView>(R.id.btn_fun2)
                                .setTextColor(c.resources.getColor(R.color.consult_unactive))


                        } else {
                            requireView().findViewById<TextView>(R.id.btn_fun1).text = "离线"
                            requireView().findViewById<TextView>(R.id.btn_fun2).text = "在线"
                            requireView().findViewById<TextView>(R.id.btn_fun1)
                                .setTextColor(c.resources.getColor(R.color.consult_unactive))
                            requireView().findViewById<TextView>(R.id.btn_fun2)
                                .setTextColor(c.resources.getColor(R.color.consult_active))

                        }

                }else{
                    // Ordinary layout: hides the role tag and the online switch and shows the
                    // join-as-augur entry. layout_user, layout_augurs, coupon and income keep
                    // whatever visibility they already have.
                    requireView().findViewById<TextView>(R.id.tag_user_role).gone()
                    requireView().findViewById<LinearLayout>(R.id.layout_online).gone()
                    requireView().findViewById<View>(R.id.line_augur).visible()
                    requireView().findViewById<RelativeLayout>(R.id.layout_augur).visible()
                }
                //获取账单信息
                if(Preferences.getInt(key = "key_user_role" , defaultValue = -1) != -1){
                    // Asked again once the role is known, because refreshData chose its bill
                    // request from the role stored before this response. A stored role asks for
                    // the augur counts; otherwise the user counts are requested.
                    augursPresenter.getAugurBillInfoUnread()
                }else {
                    augursPresenter.getUserBillInfoUnread()
                }
            }

            10426 ->{
                    // A positive unReadTotal shows the number on the message badge; zero or less
                    // hides it.
                    val msgUnread: MsgUnreadWrapper.MsgUnread = data as MsgUnreadWrapper.MsgUnread
                    if (msgUnread.unReadTotal > 0){
                        requireView().findViewById<TextView>(R.id.tv_msg_unread).visible()
                        requireView().findViewById<TextView>(R.id.tv_msg_unread).text = msgUnread.unReadTotal.toString()
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_msg_unread).gone()
                    }
            }
        }
    }

    /**
     * Only type 10019 is handled; an error of any other type changes nothing on screen.
     */
    override fun error(type: Int, data: Any) {
        //改变在线状态失败
        if(type == 10019){
            requireContext().toast(data.toString())
            // Shows the server message, then restores the labels and colours from before the
            // click, read from btn_fun2's current text. It collapses btn_fun2 and line_fun the same
            // way a click on btn_fun2 does.
            when(requireView().findViewById<TextView>(R.id.btn_fun2).text.toString()){
                "在线" ->{
                    requireView().findViewById<TextView>(R.id.btn_fun1).text = "在线"
                    requireView().findViewById<TextView>(R.id.btn_fun2).text = "离线"
                    requireView().findViewById<TextView>(R.id.btn_fun1)
                        .setTextColor(requireContext().resources.getColor(R.color.consult_active))
                    requireView().findViewById<TextView>(R.id.btn_fun2)
                        .setTextColor(requireContext().resources.getColor(R.color.consult_unactive))
                }
                else ->{
                    requireView().findViewById<TextView>(R.id.btn_fun1).text = "离线"
                    requireView().findViewById<TextView>(R.id.btn_fun2).text = "在线"
                    requireView().findViewById<TextView>(R.id.btn_fun1)
                        .setTextColor(requireContext().resources.getColor(R.color.consult_unactive))
                    requireView().findViewById<TextView>(R.id.btn_fun2)
                        .setTextColor(requireContext().resources.getColor(R.color.consult_active))
                }
            }

            requireView().findViewById<View>(R.id.line_fun).gone()
            requireView().findViewById<TextView>(R.id.btn_fun2).gone()
        }
    }

    /**
     * Unknown type strings are ignored. The reload cases use the userId field as last read, so
     * they query the id set by initViews or refreshData.
     */
    private fun renderStringState(state: StringState) {
        when (state.type) {
            //修改头像
            "CHANGE_USER_PHOTO" -> {
                // state.msg is taken as the new picture address and loaded directly, without a
                // profile reload.
                requireView().findViewById<CornerImageView>(R.id.corner_header).displayFromInternet(state.msg)
            }
            //修改标签
            "CHANGE_USER_TAGS" -> {
                userPresenter.getUserTags(userId)
            }
            //更新关注
            "UPDATE_ATTENTION" -> {
                userPresenter.getUserSimple(userId)
            }
            //修改用户个人信息
            "CHANGE_USER_INFORMATION" ->{
                userPresenter.getUserSimple(userId)
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_mine

    /**
     * Presenters are attached first so every request sent below can report back. Data is loaded at
     * start only for a stored id, while pull-to-refresh calls refreshData regardless and rereads
     * the id.
     */
    override fun initViews(view: View) {
        //绑定P层
        userPresenter.attachView(this)
        augursPresenter.attachView(this)
        val bar: CommonToolBar = requireView().findViewById(R.id.ctb)
        // The event is reported before canNext, so it is sent even when the tap ends at login or
        // profile completion; the other rows with TCAgent calls follow the same order.
        bar.addLeftIcon(1, R.drawable.icon_setting, 26, 21) {
            TCAgent.onEvent(bar.context, "点击“设置”按键")
            if(canNext()) {
                SettingActivity.start(bar.context)
            }
        }

        lp = requireView().findViewById<ImageView>(R.id.iv_top_bg).layoutParams as RelativeLayout.LayoutParams
        userId = Preferences.getInt(key = "key_userid", defaultValue = 0)!!
        if (userId != 0) {
            refreshData()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.layout_refresh)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    refreshData()
                }
            })
        initClickEvent()
    }

    /**
     * Sends four requests whose results come back through success, plus a bill request. The bill
     * request picks user or augur counts from the role stored before this call. Because the 10425
     * handler asks again with the updated role, one refresh can bring two bill results.
     */
    fun  refreshData() {
        userId = Preferences.getInt(key = "key_userid",defaultValue = 0)!!
        userPresenter.getUserTags(userId)
        userPresenter.getUserSimple(userId)
        augursPresenter.getUserRole(userId)
        augursPresenter.getUnReadMsg(userId)

        val  role:Int? = Preferences.getInt(key = "key_user_role",defaultValue = -1)
        // -1 is the default for no stored role, so only that value means an ordinary user. Any
        // stored value, including the 0 written by the 10425 handler, means augur.
        if(role == -1){
            augursPresenter.getUserBillInfoUnread()
        }else {
            augursPresenter.getAugurBillInfoUnread()
        }
    }

    private fun initClickEvent() {
        //在线
        requireView().findViewById<TextView>(R.id.btn_fun1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                requireView().findViewById<View>(R.id.line_fun).visible()
                requireView().findViewById<TextView>(R.id.btn_fun2).visible()
            }
        })
        //离线
        requireView().findViewById<TextView>(R.id.btn_fun2).setOnClickListener(object : View.OnClickListener {
            // The labels swap before the request is sent, so the button already shows the new
            // status while changeOnlineStatus is pending. The 10019 error path swaps them back.
            override fun onClick(view: View?) {

                // A "离线" label on btn_fun2 means the user is online now, so the tap sends 0; any
                // other label sends 1.
                when(requireView().findViewById<TextView>(R.id.btn_fun2).text.toString()){
                    "离线" ->{
                        requireView().findViewById<TextView>(R.id.btn_fun1).text = "离线"
                        requireView().findViewById<TextView>(R.id.btn_fun2).text = "在线"
                        requireView().findViewById<TextView>(R.id.btn_fun1)
                            .setTextColor(requireContext().resources.getColor(R.color.consult_unactive))
                        requireView().findViewById<TextView>(R.id.btn_fun2)
                            .setTextColor(requireContext().resources.getColor(R.color.consult_active))
                        //修改用户离线
                        userPresenter.changeOnlineStatus(userId,0)
                    }
                    else ->{
                        requireView().findViewById<TextView>(R.id.btn_fun1).text = "在线"
                        requireView().findViewById<TextView>(R.id.btn_fun2).text = "离线"
                        requireView().findViewById<TextView>(R.id.btn_fun1)
                            .setTextColor(requireContext().resources.getColor(R.color.consult_active))
                        requireView().findViewById<TextView>(R.id.btn_fun2)
                            .setTextColor(requireContext().resources.getColor(R.color.consult_unactive))
                        //修改用户在线
                        userPresenter.changeOnlineStatus(userId,1)
                    }
                }

                // The switch closes after every choice. On a failed request, the 10019 error
                // handler closes it again after restoring the labels.
                requireView().findViewById<View>(R.id.line_fun).gone()
                requireView().findViewById<TextView>(R.id.btn_fun2).gone()
            }
        })


        // The order buttons all open OrdersManagerActivity. This one passes no tab label; the
        // others pass the label text of the tab to open. The augur to-ask and in-ask buttons pass
        // the same labels as the user ones.
        requireView().findViewById<TextView>(R.id.btn_bill_all_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                TCAgent.onEvent(requireContext(), "点击“我的订单”按键")

                if(canNext()) {
                    OrdersManagerActivity.start(requireActivity())
                }
            }
        })

        requireView().findViewById<TextView>(R.id.btn_bill_to_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(canNext()) {
                    OrdersManagerActivity.start(requireActivity(), "待付款")
                }
            }
        })

        requireView().findViewById<TextView>(R.id.btn_bill_to_ask).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(canNext()) {
                    OrdersManagerActivity.start(requireActivity(), "待咨询")
                }
            }
        })

        requireView().findViewById<TextView>(R.id.btn_bill_in_ask).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(canNext()) {
                    OrdersManagerActivity.start(requireActivity(), "咨询中")
                }
            }
        })

        requireView().findViewById<TextView>(R.id.btn_bill_to_ask_augur).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(canNext()) {
                    OrdersManagerActivity.start(requireActivity(), "待咨询")
                }
            }
        })


        requireView().findViewById<TextView>(R.id.btn_bill_in_ask_augur).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(canNext()) {
                    OrdersManagerActivity.start(requireActivity(), "咨询中")
                }
            }
        })


        // Only the augur block has a button for the "已评价" tab.
        requireView().findViewById<TextView>(R.id.btn_bill_done_augur).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(canNext()) {
                    OrdersManagerActivity.start(requireActivity(), "已评价")
                }
            }
        })

        //大图显示头像

        requireView().findViewById<CornerImageView>(R.id.corner_header).setOnClickListener(object : View.OnClickListener{
            // Reads the stored avatar rather than the picture in the view. With an empty value the
            // tap does nothing.
            override fun onClick(view: View?) {
                if(canNext()) {
                    if(Preferences.userAvatar.length > 0) {
                        ImageWatcherActivity.start(requireActivity(), arrayListOf<String>(Preferences.userAvatar),0)
                    }

                }
            }
        })

        // Attention and fans open the same activity, told apart by passing 2 here and 3 for fans.
        // Both also pass the stored user id and the nickname saved by the 10008 handler.
        requireView().findViewById<TextView>(R.id.tv_attention_num).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“关注”按键")

                if(canNext()) {
                    FansAndAttentionActivity.start(
                        requireActivity(),
                        2,
                        Preferences.getInt(key = "key_userid", defaultValue = 0)!!,
                        Preferences.getUserNickName()
                    )
                }
            }

        })

        requireView().findViewById<TextView>(R.id.tv_fans_num).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“粉丝”按键")

                if(canNext()) {
                    FansAndAttentionActivity.start(
                        requireActivity(),
                        3,
                        Preferences.getInt(key = "key_userid", defaultValue = 0)!!,
                        Preferences.getUserNickName()
                    )
                }
            }

        })

        //消息中心
        requireView().findViewById<RelativeLayout>(R.id.layout_msg).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“消息中心”按键")

                if(canNext()) {
                    MsgActivity.start(requireActivity())
                }
            }
        })

        //优惠券
        requireView().findViewById<RelativeLayout>(R.id.layout_coupon).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“优惠券”按键")

                if(canNext()) {
                    // The coupon row is hidden by the augur layout, so this entry is reachable
                    // only for ordinary users or before a role is stored.
                    CouponsActivity.start(requireActivity())
                }
            }
        })

        //我的收入
        requireView().findViewById<RelativeLayout>(R.id.layout_income).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“我的收入”按键")

                if(canNext()) {
                    // The income row is made visible only by the augur layout in the 10425
                    // handler.
                    MyIncomeActivity.start((requireActivity()))
                }
            }
        })

        //我的小宇宙
        requireView().findViewById<RelativeLayout>(R.id.layout_universe).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“小宇宙”按键")

                if(canNext()) {
                    MyUniverseActivity.start((requireActivity()))
                }
            }
        })

        //塔罗日记
        requireView().findViewById<RelativeLayout>(R.id.layout_taro).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“塔罗日记”按键")

                if(canNext()) {
                    MyDivinationActivity.start((requireActivity()))
                }
            }
        })

        //我的喜欢
        requireView().findViewById<RelativeLayout>(R.id.layout_favor).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“我的喜欢”按键")

                if(canNext()) {
                    MyFavorActivity.start((requireActivity()))
                }
            }
        })


        //我的收藏
        requireView().findViewById<RelativeLayout>(R.id.layout_collection).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“我的收藏”按键")

                if(canNext()) {
                    MyCollectActivity.start((requireActivity()))
                }
            }
        })

        //占卜师入驻
        requireView().findViewById<RelativeLayout>(R.id.layout_augur).setOnClickListener(object : View.OnClickListener{
            // Opens a web page titled with the entry name. The row is visible only in the ordinary
            // layout, since the augur layout hides it.
            override fun onClick(view: View?) {
                TCAgent.onEvent(requireContext(), "点击“占卜师入驻”按键")

                if(canNext()) {
                    WebActivity.start(
                        requireContext(),
                        "占卜师入驻",
                        "http://www.app.example/h5/#/inviteDiviner"
                    )
                }
            }
        })


        //邀请好友
        requireView().findViewById<RelativeLayout>(R.id.layout_invite).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

            }
        })
    }
}
