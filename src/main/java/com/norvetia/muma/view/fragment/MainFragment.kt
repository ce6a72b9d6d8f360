/*
 * Drives the home tab: it shows today's zodiac sign, fortune texts, two advertising areas and a
 * short article list, and lets the user share a card image. initViews attaches five presenters and
 * binds views, and onResume calls refreshData. That sends the requests, and every reply arrives in
 * success with a numeric type code that picks the branch to render. The data flow differs for
 * logged-in users: the user's stored sign replaces the date-based one, and the role reply triggers
 * the banner request. canNext gates most taps, opening login or profile-completion screens instead
 * of the target.
 */
package com.norvetia.muma.view.fragment

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.base.BaseUIListener
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.getBitmapFromView
import com.norvetia.muma.extension.getDate
import com.norvetia.muma.extension.getWeek
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.AdvertisingInfo
import com.norvetia.muma.mvp.model.ArticleInfo
import com.norvetia.muma.mvp.model.BabyWrapper
import com.norvetia.muma.mvp.model.FateTabooWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.TopicInfo
import com.norvetia.muma.mvp.model.UserRole
import com.norvetia.muma.mvp.model.UserSimpleInfoWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.mvp.presenter.ConstellationPresenter
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.utils.BitmapUtils
import com.norvetia.muma.utils.GlideRoundedCornersTransform
import com.norvetia.muma.utils.ShareUtils
import com.norvetia.muma.view.activity.ArticleDetailsActivity
import com.norvetia.muma.view.activity.CompleteInfoForUser
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.activity.TarotDivinationActivity
import com.norvetia.muma.view.activity.general.WebActivity
import com.norvetia.muma.view.adapter.ArticleListAdapter
import com.norvetia.muma.view.adapter.FragPagerAdapter
import com.norvetia.muma.view.widget.dialog.ShareDialog
import com.norvetia.uilibrary.dp2px
import com.sina.weibo.sdk.share.WbShareHandler
import com.tendcloud.tenddata.TCAgent
import kotlinx.android.synthetic.main.fragment_main.*

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Implements the view side of all five presenter contracts, so every presenter reports into the
 * same success and error methods. It also serves as the dismiss listener of the share dialog.
 */
class MainFragment : BaseFragment(), DialogInterface.OnDismissListener, ConstellationContract.View, UserContract.View, SquareContract.View, AnotherContract.View, AugursContract.View {
    /**
     * Its indexes 0 to 11 match getConstellation's return values, and it is only filled in
     * initViews, so updateConstellation and refreshData must not run before initViews.
     */
    lateinit var contellationArr: Array<String>
    //星座开始日期 +"-"+星座结束日期
    lateinit var contellationDateArr: Array<String>
    /**
     * The shown code never changes pageNum or pageSize, so each refresh asks for the same first
     * page of four articles.
     */
    private var pageNum: Int = 1 //page num
    private var pageSize: Int = 4 //page size
    private lateinit var mAdapter: ArticleListAdapter
    /**
     * The adapter is built over this same list, so replies mutate it in place and then notify the
     * adapter rather than handing over a new list.
     */
    private val datas: MutableList<ArticleInfo> = mutableListOf()
    private val squarePresenter: SquarePresenter by lazy {
        SquarePresenter()
    }
    private val userPresenter: UserPresenter by lazy {
        UserPresenter()
    }
    private val constellationPresenter: ConstellationPresenter by lazy {
        ConstellationPresenter()
    }
    private val anotherPresenter: AnotherPresenter by lazy {
        AnotherPresenter()
    }
    private val augursPresenter: AugursPresenter by lazy {
        AugursPresenter()
    }
    /**
     * Created and registered in initViews, then passed to the Weibo share option of the card
     * dialog.
     */
    private lateinit var shareHandler: WbShareHandler
    /**
     * Kept so that a later banner reply can remove the previous page listener before adding its
     * own.
     */
    private var pageListener: ViewPager.OnPageChangeListener? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_main
    }

    /**
     * Only StringState updates are handled; any other state type is ignored.
     */
    override fun onStateChange(state: State) {
        if (state is StringState) {
            renderStringState(state)
        }
    }

    override fun success(type: Int, data: Any) {
        when (type) {

            // Each of the two rows is hidden when its text is empty, so a card never shows an
            // empty label.
            10204 -> {
                val fateTaboo = data as FateTabooWrapper.FateTaboo
                ll_yi_card.shouldVisible(fateTaboo.yiContent.isNotEmpty())
                ll_ji_card.shouldVisible(fateTaboo.jiContent.isNotEmpty())
                tv_yi_content_card.text = fateTaboo.yiContent
                tv_ji_content_card.text = fateTaboo.jiContent
            }
            10104 -> {
                // Replaces the list rather than appending, which matches refreshData always
                // requesting the first page.
                val pages = data as Pages<ArticleInfo>
                datas.clear()
                datas.addAll(pages.list)
                mAdapter.notifyDataSetChanged()
            }

            // Stores 0 under key_user_role when any role has ruleContent "1", and only then
            // requests the banners, so the banner filter at the 10316 branch already sees the
            // stored role.
            10425 -> {
                val list = data as List<UserRole>
                if (list.isNotEmpty()) {
                    for (i in 0 until list.size) {
                        if (list[i].ruleContent == "1") {
                            //role写到本地保存
                            Preferences.saveInt("key_user_role", 0)
                            list[i].online
                            break
                        }
                    }
                }
                anotherPresenter.getAdvertisingList(7, 10316)
            }
            10316 -> {
                val banners = data as List<AdvertisingInfo>
                if (banners.isNotEmpty()) {
                    layout_pager.visible()
                    // The height keeps a 375:108 ratio to the screen width, so 1080 px wide gives
                    // 1080*108/375 = 311.04, truncated to 311 px.
                    val height = ((resources.displayMetrics.widthPixels * 108) / 375.0f).toInt()
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                    params.topMargin = dp2px(context!!, 8)
                    layout_pager.layoutParams = params

                    val fragments: ArrayList<Fragment> = ArrayList()
                    for (item: AdvertisingInfo in banners) {
                        // A role of -1 means none has been stored; once any role is saved, banners
                        // whose name contains the marker text are left out of the pager.
                        val role = Preferences.getInt("key_user_role", -1)
                        if (role == -1 || !item.name.contains("优惠券")) {
                            val mBundle = Bundle()
                            val myImageFragment = ImageFragment()
                            mBundle.putString("title", "${item.name}")
                            mBundle.putString("iconUrl", "${item.iconUrl}")
                            mBundle.putString("location", "${item.location}")
                            myImageFragment.arguments = mBundle
                            fragments.add(myImageFragment)
                        }
                    }
                    val dataSize = fragments.size
                    Log.d("===image", fragments.size.toString())
                    // If every banner was filtered out, the pager area is hidden again even though
                    // the reply was not empty.
                    if (dataSize > 0) {
                        val fragPagerAdapter = FragPagerAdapter(childFragmentManager, fragments)
                        viewPager.adapter = fragPagerAdapter
                        // Setting the limit to the page count keeps all banner fragments alive, so
                        // swiping never recreates them.
                        viewPager.offscreenPageLimit = dataSize
                        // The counter starts at the first page and is updated to position + 1 on
                        // each page change, so page index 2 of 5 shows 3/5.
                        tv_page.text = "1/${dataSize}"
                        // Without this removal, each refresh would add one more listener, each
                        // holding the page count from its own reply.
                        pageListener?.let { viewPager.removeOnPageChangeListener(it) }
                        pageListener = object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {
                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }

                            override fun onPageSelected(position: Int) {
                                tv_page.text = "${position + 1}/${dataSize}"
                            }
                        }
                        // The non-null assertion cannot fail here because the listener was
                        // assigned just above.
                        viewPager.addOnPageChangeListener(pageListener!!)
                    } else {
                        layout_pager.gone()
                    }
                }
            }
            10317 -> {
                val list = data as List<AdvertisingInfo>
                // The grid always reads indexes 0 to 3, so it is filled only when at least four
                // entries arrived; otherwise the block is left as it was.
                if (list.isNotEmpty() && list.size > 3) {
                    layout_ad.visible()
                    val width = resources.displayMetrics.widthPixels - dp2px(context!!, 16)
                    // The area is the screen width minus 16 dp, kept at a 360:174 ratio; at 3x
                    // density a 1080 px screen gives 1032 px wide and 1032*174/360 = 498.8, so 498
                    // px tall.
                    val height = (width * 174 / 360.0f).toInt()
                    val params = LinearLayout.LayoutParams(width, height)
                    params.topMargin = dp2px(context!!, 8)
                    params.gravity = Gravity.CENTER_HORIZONTAL
                    layout_ad.layoutParams = params

                    // Each tile rounds a different side so the four images form one rounded block;
                    // the third tile gets no transform.
                    val options1 = RequestOptions().optionalTransform(GlideRoundedCornersTransform(dp2px(context!!, 5).toFloat(), GlideRoundedCornersTransform.CornerType.LEFT))
                    val options3 = RequestOptions().optionalTransform(GlideRoundedCornersTransform(dp2px(context!!, 5).toFloat(), GlideRoundedCornersTransform.CornerType.TOP_RIGHT))
                    val options5 = RequestOptions().optionalTransform(GlideRoundedCornersTransform(dp2px(context!!, 5).toFloat(), GlideRoundedCornersTransform.CornerType.BOTTOM_RIGHT))

                    Glide.with(context!!).load("${list[0].iconUrl}").apply(options1).into(image_banner1)
                    Glide.with(context!!).load("${list[1].iconUrl}").apply(options3).into(image_banner2)
                    Glide.with(context!!).load("${list[2].iconUrl}").into(image_banner3)
                    Glide.with(context!!).load("${list[3].iconUrl}").apply(options5).into(image_banner4)
                    // Each tile opens its entry's location in WebActivity only if canNext passes
                    // and the location is not empty; the last argument is false only for titles
                    // containing the answer-book marker.
                    image_banner1.setOnClickListener {
                        if (canNext() && list[0].location.isNotEmpty()) {
                            val title = "${list[0].name}"
                            val url = "${list[0].location}"
                            WebActivity.start(context!!, title, url, !title.contains("答案之书"))
                        }

                    }
                    image_banner2.setOnClickListener {
                        if (canNext() && list[1].location.isNotEmpty()) {
                            val title = "${list[1].name}"
                            val url = "${list[1].location}"
                            WebActivity.start(context!!, title, url, !title.contains("答案之书"))
                        }

                    }
                    image_banner3.setOnClickListener {
                        if (canNext() && list[2].location.isNotEmpty()) {
                            val title = "${list[2].name}"
                            val url = "${list[2].location}"
                            WebActivity.start(context!!, title, url, !title.contains("答案之书"))
                        }
                    }
                    image_banner4.setOnClickListener {
                        if (canNext() && list[3].location.isNotEmpty()) {
                            val title = "${list[3].name}"
                            val url = "${list[3].location}"
                            WebActivity.start(context!!, title, url, !title.contains("答案之书"))
                        }
                    }
                }
            }
            // The sign from the server replaces the date-based one, is kept in preferences, and is
            // used for the fate requests. This branch also stops the refresh spinner on the
            // logged-in path.
            10008 -> {
                val userSimpleInfo = data as UserSimpleInfoWrapper.UserSimpleInfo
                //保存星座
                Preferences.saveString("key_user_horoscope", userSimpleInfo.horoscope)
                updateShow(userSimpleInfo.horoscope)
                //请求
                getRequest(userSimpleInfo.horoscope)
                //结束刷新
                layout_refresh.isRefreshing = false
            }
            10102 -> {
                val topicInfo = data as TopicInfo
            }
            10201 -> {
                val toString = data.toString()
                val substring = toString.substring(0, 2)
            }
            // The same fortune text fills both the page and the shareable card.
            10202 -> {
                tv_today_fortune_content.text = data.toString()
                tv_today_fortune_content_card.text = data.toString()
            }
            10205 -> {
                updateShowBaby((data as BabyWrapper.BabyInfo).imageUrl)
            }
        }
    }

    /**
     * Any failed request only stops the pull-to-refresh spinner; views keep their previous
     * content.
     */
    override fun error(type: Int, data: Any) {
        layout_refresh.isRefreshing = false
    }

    /**
     * A CHANGE_USER_INFORMATION event re-requests the user's basic info, which comes back through
     * the 10008 branch and redraws the sign.
     */
    private fun renderStringState(state: StringState) {
        when (state.type) {
            "CHANGE_USER_INFORMATION" -> {
                //更改个人信息时，刷新个人信息
                val userId = Preferences.getInt("key_userid", 0)
                userPresenter.getUserSimple(userId!!)
            }
        }
    }

    /**
     * Presenters are detached before the base class tears down, so late replies are not delivered
     * to a destroyed view.
     */
    override fun onDestroy() {
        squarePresenter.detachView()
        anotherPresenter.detachView()
        augursPresenter.detachView()
        constellationPresenter.detachView()
        userPresenter.detachView()
        super.onDestroy()

    }

    /**
     * Builds month.day as a number with the day padded to two digits, so January 5 becomes 1.05
     * rather than 1.5; 1.5 would fall in the 1.2 to 2.18 range. March 5 gives 3.05, which lies in
     * 2.19 to 3.2, so it returns 11. Checked range by range, every real calendar date falls in one
     * range, so the -1 default is not returned for real dates.
     */
    private fun getConstellation(): Int {
        val currentDate = Calendar.getInstance()
        var month = currentDate.get(Calendar.MONTH) + 1
        var day = currentDate.get(Calendar.DAY_OF_MONTH)
        //日补足两位，与区间的写法一致
        val currentTime = "$month.${if (day < 10) "0$day" else "$day"}".toDouble()
        //星座
        var constellation = -1
        if (currentTime >= 3.21 && currentTime <= 4.19) {
            //白羊座
            constellation = 0
        } else if (currentTime >= 4.20 && currentTime <= 5.20) {
            //金牛座
            constellation = 1
        } else if (currentTime >= 5.21 && currentTime <= 6.21) {
            //双子座
            constellation = 2
        } else if (currentTime >= 6.22 && currentTime <= 7.22) {
            //巨蟹座
            constellation = 3
        } else if (currentTime >= 7.23 && currentTime <= 8.22) {
            //狮子座
            constellation = 4
        } else if (currentTime >= 8.23 && currentTime <= 9.22) {
            //处女座
            constellation = 5
        } else if (currentTime >= 9.23 && currentTime <= 10.23) {
            //天秤座:
            constellation = 6
        } else if (currentTime >= 10.24 && currentTime <= 11.22) {
            //天蝎座
            constellation = 7
        } else if (currentTime >= 11.23 && currentTime <= 12.21) {
            //射手座
            constellation = 8
        } else if (currentTime >= 12.22 && currentTime <= 12.31) {
            //魔羯座
            constellation = 9
        } else if (currentTime >= 1.01 && currentTime <= 1.19) {
            //魔羯座
            constellation = 9
        } else if (currentTime >= 1.2 && currentTime <= 2.18) {
            //水瓶座
            constellation = 10
        } else if (currentTime >= 2.19 && currentTime <= 3.2) {
            //双鱼座
            constellation = 11
        }
        return constellation
    }

    /**
     * Presenters are attached first so that replies to the requests started later in onResume
     * reach this view.
     */
    override fun initViews(root1: View) {
        squarePresenter.attachView(this)
        augursPresenter.attachView(this)
        anotherPresenter.attachView(this)
        constellationPresenter.attachView(this)
        userPresenter.attachView(this)

        // One typeface loaded from assets is shared by the page and card name views.
        val typeFace = Typeface.createFromAsset(context!!.assets, "fonts/HYRuiZhiW.ttf")
        tv_constellation_name.typeface = typeFace
        tv_constellation_name_card.typeface = typeFace
        addClickEvent()
        tv_current_date.text = getDate()
        tv_current_week.text = getWeek()
        tv_current_date_card.text = getDate()
        tv_current_week_card.text = getWeek()

        // Tapping an article opens its details only when canNext allows it.
        mAdapter = ArticleListAdapter(context!!, datas) { _, data ->
            if (canNext()) {
                ArticleDetailsActivity.start(context!!, data.id, data.style)
            }
        }
        rcv.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        contellationArr = arrayOf(
            "白羊座",
            "金牛座",
            "双子座",
            "巨蟹座",
            "狮子座",
            "处女座",
            "天秤座",
            "天蝎座",
            "射手座",
            "魔羯座",
            "水瓶座",
            "双鱼座"
        )
        contellationDateArr = arrayOf(
            "3.21-4.19",
            "4.20-5.20",
            "5.21-6.21",
            "6.22-7.22",
            "7.23-8.22",
            "8.23-9.22",
            "9.23-10.23",
            "10.24-11.22",
            "11.23-12.21",
            "12.22-1.19",
            "1.20-2.18",
            "2.19-3.20"
        )
        // A pull to refresh reruns the same request set as onResume.
        layout_refresh.setOnRefreshListener { refreshData() }

        // The handler is built from the hosting activity and registered once per view creation.
        shareHandler = WbShareHandler(activity)
        shareHandler.registerApp()
    }

    /**
     * Position is a 0-based index into contellationArr; the background index is position + 1
     * because the drawable names are numbered from 1.
     */
    fun updateConstellation(position: Int) {
        updateShowDetails(contellationArr[position], position + 1)
        // Dropping the last character gives the two-character form of the name, the same form
        // updateShow matches, before the fate requests are made.
        val substring = contellationArr[position].substring(0, 2)
        getRequest(substring)
    }

    /**
     * Runs on every resume, so returning from the login screen both updates the login button and
     * reloads all content.
     */
    override fun onResume() {
        super.onResume()
        if (Preferences.getInt("key_userid", 0) != 0) {
            btn_login.gone()
        } else {
            btn_login.visible()
        }
        refreshData()
    }

    /**
     * A logged-out user gets the banner request directly and a sign computed from today's date,
     * and the spinner stops at once. A logged-in user's sign and banners come later through the
     * 10008 and 10425 replies. Articles and the four-tile grid are requested in both cases.
     */
    private fun refreshData() {
        if (Preferences.getInt("key_userid", 0) == 0) {
            anotherPresenter.getAdvertisingList(7, 10316)
            val constellation = getConstellation()
            updateShowDetails(contellationArr[constellation], constellation + 1)
            val substring = contellationArr[constellation].substring(0, 2)
            getRequest(substring)
            layout_refresh.isRefreshing = false
        } else {
            userPresenter.getUserSimple(Preferences.getInt("key_userid", 0)!!)
            augursPresenter.getUserRole(Preferences.getInt("key_userid", 0)!!)
        }
        squarePresenter.getArticles(pageNum, pageSize)
        anotherPresenter.getAdvertisingList(8, 10317)
    }

    /**
     * Maps the two-character sign name to its 1-based background index; a name outside the list
     * leaves the header unchanged.
     */
    private fun updateShow(horoscope: String) {
        when (horoscope) {
            "白羊" -> updateShowDetails(horoscope + "座", 1)
            "金牛" -> updateShowDetails(horoscope + "座", 2)
            "双子" -> updateShowDetails(horoscope + "座", 3)
            "巨蟹" -> updateShowDetails(horoscope + "座", 4)
            "狮子" -> updateShowDetails(horoscope + "座", 5)
            "处女" -> updateShowDetails(horoscope + "座", 6)
            "天秤" -> updateShowDetails(horoscope + "座", 7)
            "天蝎" -> updateShowDetails(horoscope + "座", 8)
            "射手" -> updateShowDetails(horoscope + "座", 9)
            "摩羯" -> updateShowDetails(horoscope + "座", 10)
            "水瓶" -> updateShowDetails(horoscope + "座", 11)
            "双鱼" -> updateShowDetails(horoscope + "座", 12)
        }
    }

    /**
     * The background drawable is looked up by the name icon_bg_{index}_card, so index must be 1 to
     * 12 to match the drawable names.
     */
    private fun updateShowDetails(horoscope: String, index: Int) {
        tv_constellation_name.text = horoscope
        tv_constellation_name_card.text = horoscope
        //背景图按星座序号取 icon_bg_{index}_card
        rl_expand.setBackgroundDrawable(BitmapUtils.drawableIdToBitmap(context, getDrawableId("icon_bg_${index}_card")))
    }

    private fun updateShowBaby(babyUrl: String) {
        iv_baby_small.displayFromInternet(babyUrl)
    }

    /**
     * Resolves a drawable by name at runtime; Android's getIdentifier returns 0 when no such
     * drawable exists.
     */
    private fun getDrawableId(drawableName: String): Int {
        return this.resources.getIdentifier(drawableName, "drawable", activity!!.packageName)
    }

    //get request
    private fun getRequest(horoscope: String) {
        constellationPresenter.showFate(horoscope)
        if (Preferences.getInt("key_userid", 0) != 0) {
            constellationPresenter.showFateBaby(Preferences.getInt("key_userid", 0)!!, horoscope)
            constellationPresenter.showFateTaboo(Preferences.getInt("key_userid", 0)!!, Preferences.getUserIdentify())
        }
    }

    /**
     * Returns true only for a logged-in user whose key_complete flag is set. Otherwise it opens
     * the login or profile-completion screen as a side effect and returns false.
     */
    internal fun canNext(): Boolean {
        var next = false
        if (Preferences.getInt("key_userid", 0) != 0) {
            if (Preferences.getBoolean("key_complete", false) == false) {
                CompleteInfoForUser.start(activity!!)
            } else {
                next = true
            }
        } else {
            LoginActivity.start(activity!!)
        }
        return next
    }

    /**
     * Registers the click handlers of the header, the four feature tabs and the see-more link;
     * most of the tabs log an analytics event before checking canNext.
     */
    private fun addClickEvent() {
        //点击选择星座
        btn_change.setOnClickListener {
            (activity as MainActivity).showPopup(tv_constellation_name.text.toString())
        }
        //登陆
        btn_login.setOnClickListener {
            LoginActivity.start(activity!!)
        }
        //每日一句
        fun_banner_tab1.setOnClickListener {
            TCAgent.onEvent(context!!, "点击“每日一句”按键")
            // Shows the card layout in place of the scroll view while the share dialog is open;
            // onDismiss swaps them back because this fragment is passed as the dismiss listener.
            if (canNext()) {
                //show card
                shadow_layout_card.visible()
                layout_scroll.gone()
                // A new ShareUtils is made on each tap and is shared by all share options of this
                // dialog.
                val shareUtils = ShareUtils()
                ShareDialog.init(context!!).create(
                    {
                        // The card is saved to the gallery with the current time in milliseconds
                        // in the file name, so repeated saves do not share a name.
                        BitmapUtils.saveBmp2Gallery(activity, rl_expand.getBitmapFromView(), "muma_share_" + Date().time)
                    },
                    { position ->
                        when (position) {
                            // Each option renders rl_expand to a bitmap at the moment of the tap,
                            // so the shared image shows the card as it is then.
                            0 -> {
                                shareUtils.shareWX(1, rl_expand.getBitmapFromView())
                            }
                            1 -> {
                                shareUtils.shareWX(0, rl_expand.getBitmapFromView())
                            }
                            2 -> {
                                // Both QQ options first write the card bitmap to a file and pass
                                // that file to the share call.
                                shareUtils.shareQQ(activity as Activity, 6, FileImp.saveBitmapToFile(rl_expand.getBitmapFromView()), BaseUIListener(context))
                            }
                            3 -> {
                                shareUtils.shareQQ(activity as Activity, 1, FileImp.saveBitmapToFile(rl_expand.getBitmapFromView()), BaseUIListener(context))
                            }
                            4 -> {
                                // Uses the Weibo handler registered in initViews.
                                shareUtils.shareWb(shareHandler, rl_expand.getBitmapFromView())
                            }
                        }
                    },
                    {},
                    this@MainFragment
                )
            }
        }
        //塔罗占卜
        fun_banner_tab2.setOnClickListener {
            TCAgent.onEvent(context!!, "点击“塔罗占卜”按键")
            // The tarot screen opens only when canNext passes.
            if (canNext()) TarotDivinationActivity.start(context!!)
        }
        //签到打卡
        fun_banner_tab3.setOnClickListener {
            TCAgent.onEvent(context!!, "点击“签到打卡”按键")
            if (canNext()) {
                // The check-in page opens in WebActivity with its last flag set to false.
                WebActivity.start(context!!, "签到", "http://www.h5-host.example/h5/#/checkIn", false)
            }
        }
        //答案之书
        fun_banner_tab4.setOnClickListener {
            TCAgent.onEvent(context!!, "点击“答案之书”按键")
            if (canNext()) {
                // Like the check-in tab, this opens a fixed page in WebActivity with its last flag
                // set to false.
                WebActivity.start(context!!, "许愿台", "http://www.h5-host.example/h5/answer-book/", false)
            }
        }
        //查看更多
        fun_to_tab2.setOnClickListener {
            // This tab only logs the event and switches the hosting activity to tab 2; it is not
            // gated by canNext.
            TCAgent.onEvent(context!!, "点击“查看更多”按键")
            (activity as MainActivity).changeTab(2)
        }
    }

    /**
     * Undoes the swap made when the share dialog opened: the card is hidden and the scroll content
     * is shown again.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        shadow_layout_card.gone()
        layout_scroll.visible()
    }
}
