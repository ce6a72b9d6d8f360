/*
 * A profile screen that loads the current user's tags and summary info through UserPresenter,
 * fills them into the header views, and hosts two child tabs in a ViewPager bound to a
 * GradientTabLayout. initViews must run first: it attaches the presenter, captures the top
 * background's layout params into lp, reads userId, and wires listeners and child fragments. Later
 * StringState changes use that userId to fetch data again. Page scrolls and tab selections both
 * mutate the same lp to slide the top background sideways. App bar offsets switch the toolbar and
 * tabs between a light and a dark style.
 */
package com.norvetia.muma.view.fragment

import android.app.Activity
import android.graphics.Color
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.UserLabel
import com.norvetia.muma.mvp.model.UserSimpleInfoWrapper
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.view.activity.FansAndAttentionActivity
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.activity.MsgActivity
import com.norvetia.muma.view.activity.SettingActivity
import com.norvetia.muma.view.adapter.FragmentAdapter
import com.norvetia.uilibrary.DisplayManager
import com.norvetia.uilibrary.GradientTabLayout
import com.norvetia.uilibrary.RandomLayoutView
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.toolbar.CommonToolBar

class MCircleFragment : BaseFragment(), ViewPager.OnPageChangeListener, UserContract.View, TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

    private lateinit var mAdapter: FragmentAdapter
    private lateinit var categoryTitle: List<String>
    private var currentIndex: Int = 0
    private val userPresenter by lazy { UserPresenter() }
    /**
     * The same LayoutParams object as iv_top_bg, changed in place and reassigned to trigger
     * relayout; page or tab callbacks arriving before initViews sets it would throw.
     */
    private lateinit var lp:RelativeLayout.LayoutParams
    /**
     * Read once in initViews, defaulting to 0 when nothing is stored, and reused for every
     * refetch.
     */
    private var userId:Int = 0

    override fun onStateChange(state: State) {
        if (state is StringState){
            renderStringState(state)
        }
    }

    /**
     * The type code picks the branch. Codes with no branch are ignored, so their data is dropped
     * silently.
     */
    override fun success(type: Int, data: Any) {
        // Results that arrive after the view is gone are dropped.
        if (view == null) return
        when(type){
            10005 -> {
                val list = data as List<UserLabel>
                val result = mutableListOf<String>()
                // Tag names are passed to RandomLayoutView in the same order as the labels
                // arrived.
                list.mapTo(result){it.tagName}
                view!!.findViewById<RandomLayoutView>(R.id.randomLayout).setDatas(result)
            }
            10008 -> {
                val info = data as UserSimpleInfoWrapper.UserSimpleInfo
                // The click handlers in initClickEvent later pass Preferences.getUserNickName() to
                // FansAndAttentionActivity.
                Preferences.saveUserNickName(info.nickName)
                view!!.findViewById<TextView>(R.id.tv_constellation).text = info.horoscope
                view!!.findViewById<TextView>(R.id.tv_username).text = info.nickName
                // Only sex 1 gets the male icon; any other value shows the female icon.
                view!!.findViewById<ImageView>(R.id.iv_sex).displayFromLocal(if(info.sex == 1)R.drawable.icon_sex_man else R.drawable.icon_sex_women)
                // A null motto leaves whatever text the view already shows.
                if (info.motto != null) {
                    view!!.findViewById<TextView>(R.id.tv_user_sign).text = info.motto!!
                }
                // A null face leaves the header untouched, an empty one shows a default picture
                // chosen by sex, and a non-empty one is stored under key_user_avatar and loaded
                // from the network.
                if (info.face != null) {
                    if (info.face!!.isNotEmpty()) {
                        Preferences.saveString("key_user_avatar", info.face!!)
                        view!!.findViewById<CornerImageView>(R.id.corner_header).displayFromInternet(info.face!!)
                    } else {
                        view!!.findViewById<CornerImageView>(R.id.corner_header).setImageResource(if(info.sex == 1)R.drawable.icon_boy_choose else R.drawable.icon_girl_choose)
                    }
                }
                // For example, fansNum 12 renders as "12 粉丝".
                view!!.findViewById<TextView>(R.id.tv_fans_num).text = info.fansNum.toString() + " 粉丝"
                view!!.findViewById<TextView>(R.id.tv_attention_num).text = info.followNum.toString() + " 关注"
            }
        }
    }

    /**
     * Failures are ignored, so the views keep their previous contents.
     */
    override fun error(type: Int, data: Any) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_mcircle
    }

    /**
     * Info and attention changes fetch the summary again, and tag changes fetch the tags again. A
     * photo change shows state.msg as the image URL directly, without a request.
     */
    private fun renderStringState(state: StringState) {
        when(state.type){
            "CHANGE_USER_INFORMATION" -> userPresenter.getUserSimple(userId)
            "CHANGE_USER_TAGS" -> userPresenter.getUserTags(userId)
            "CHANGE_USER_PHOTO" -> view!!.findViewById<CornerImageView>(R.id.corner_header).displayFromInternet(state.msg)
            "UPDATE_ATTENTION" -> userPresenter.getUserSimple(userId)
        }
    }

    override fun initViews(view: View) {
        // The presenter is attached before the two requests below are sent.
        userPresenter.attachView(this)
        this.view!!.findViewById<CommonToolBar>(R.id.ctb).apply {
            // Tags 1 and 2 are how the app bar listener later finds these icons via getViewByTag
            // to swap their drawables.
            addLeftIcon(1,R.drawable.icon_setting,26,21){
                SettingActivity.start(context)
            }
            addRightIcon(2,R.drawable.icon_msg,26,21){
                MsgActivity.start(context)
            }
        }
        lp = this.view!!.findViewById<ImageView>(R.id.iv_top_bg).layoutParams as RelativeLayout.LayoutParams
        userId = Preferences.getInt("key_userid", 0)!!
        userPresenter.getUserTags(userId)
        userPresenter.getUserSimple(userId)

        initClickEvent()
        initFragment()
    }

    private fun initClickEvent(){
        view!!.findViewById<CornerImageView>(R.id.corner_header).setOnClickListener {
            // Opening the preview needs a non-empty stored avatar; otherwise the tap does nothing.
            if (Preferences.getUserAvatar().isNotEmpty()){
                ImageWatcherActivity.start(context as Activity, arrayListOf(Preferences.getUserAvatar()),0)
            }
        }
        view!!.findViewById<TextView>(R.id.tv_attention_num).setOnClickListener {
            FansAndAttentionActivity.start(context as Activity,2,Preferences.getInt("key_userid",0)!!,Preferences.getUserNickName())
        }
        view!!.findViewById<TextView>(R.id.tv_fans_num).setOnClickListener {
            FansAndAttentionActivity.start(context as Activity,3,Preferences.getInt("key_userid",0)!!,Preferences.getUserNickName())
        }
        // verticalOffset is 0 when fully expanded and grows negative while collapsing. With a
        // toolbar 150 px tall and an app bar 900 px tall, offset 0 gives |150-900-0| = 750, so the
        // light style applies. Offset -600 gives 150, which is within 200, so the dark style
        // applies. The styles are reapplied on every offset change.
        view!!.findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val ctb = view!!.findViewById<CommonToolBar>(R.id.ctb)
            if(Math.abs(ctb.height - appBarLayout.height - verticalOffset) <= 200){
                val tabLayout = view!!.findViewById<GradientTabLayout>(R.id.tab_layout)
                val params = view!!.findViewById<GradientTabLayout>(R.id.tab_layout).layoutParams as LinearLayout.LayoutParams
                // getDimension returns pixels as a float, truncated here.
                params.topMargin = context!!.resources.getDimension(R.dimen.dp_s48).toInt()
                tabLayout.layoutParams = params
                (view!!.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(1) as ImageView).setImageResource(R.drawable.icon_setting_black)
                (view!!.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(2) as ImageView).setImageResource(R.drawable.icon_msg_black)
                view!!.findViewById<GradientTabLayout>(R.id.tab_layout).setUnSelectTextColor(Color.BLACK)
                view!!.findViewById<GradientTabLayout>(R.id.tab_layout).setSelectTextColor(Color.parseColor("#FF7A80"))
                view!!.findViewById<GradientTabLayout>(R.id.tab_layout).isShowIndicator(true)
            }else{
                val tabLayout = view!!.findViewById<GradientTabLayout>(R.id.tab_layout)
                val params = view!!.findViewById<GradientTabLayout>(R.id.tab_layout).layoutParams as LinearLayout.LayoutParams
                params.topMargin = context!!.resources.getDimension(R.dimen.dp_s55).toInt()
                tabLayout.layoutParams = params
                (view!!.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(1) as ImageView).setImageResource(R.drawable.icon_setting)
                (view!!.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(2) as ImageView).setImageResource(R.drawable.icon_msg)
                view!!.findViewById<GradientTabLayout>(R.id.tab_layout).setTextColor(Color.WHITE)
                view!!.findViewById<GradientTabLayout>(R.id.tab_layout).isShowIndicator(false)
            }
        })
        // Registering this object routes tab changes to onTabSelected, which snaps the background.
        view!!.findViewById<GradientTabLayout>(R.id.tab_layout).addOnTabSelectedListener(this)
    }

    private fun initFragment() {
        categoryTitle = listOf(getString(R.string.tab_m_1),getString(R.string.tab_m_2))
        //绑定ViewPager和TabLayout
        view!!.findViewById<GradientTabLayout>(R.id.tab_layout).bindViewPager(view!!.findViewById(R.id.viewPager))

        view!!.findViewById<GradientTabLayout>(R.id.tab_layout).setTitle(categoryTitle, currentIndex)

        mAdapter = FragmentAdapter(childFragmentManager)
        for (i in categoryTitle.indices) {
            // getFragment returns null for any index other than 0 or 1, so a third title without a
            // matching branch throws here.
            mAdapter.addFragment(getFragment(i)!!, categoryTitle[i])
        }
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        view!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)

        // With two pages, a limit of 2 keeps both child fragments alive.
        view!!.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = categoryTitle.size

        // currentIndex stays 0 in this class, so the first tab is shown initially.
        view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = currentIndex//切换当前的ViewPager

    }

    /**
     * Returns a new instance on each call; the index must match the order of categoryTitle.
     */
    private fun getFragment(index: Int): Fragment? {
        var fragmentTemp: Fragment? = null
        when (index) {
            0 -> fragmentTemp = MTab1Fragment()
            1 -> fragmentTemp = MTab2Fragment()
        }
        return fragmentTemp
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // A zero offset means the pager has settled, which leaves the margins set by onTabSelected
        // in place.
        if (positionOffsetPixels == 0){return}
        if (view!!.findViewById<GradientTabLayout>(R.id.tab_layout).selectedTabPosition == 0){
            // The image shifts left by the drag distance. With screen width 1080 and offset 300,
            // the left margin becomes -300 and the right margin -780.
            lp.leftMargin = -positionOffsetPixels
            lp.rightMargin = -DisplayManager.getScreenWidth() + positionOffsetPixels
            view!!.findViewById<ImageView>(R.id.iv_top_bg).layoutParams = lp
        }else{
            lp.leftMargin = - positionOffsetPixels
            lp.rightMargin = -(DisplayManager.getScreenWidth() - positionOffsetPixels)
            view!!.findViewById<ImageView>(R.id.iv_top_bg).layoutParams = lp
        }
    }

    override fun onPageSelected(position: Int) {
        // This keeps the tab row in step with swipes; a change of tab then triggers onTabSelected.
        view!!.findViewById<GradientTabLayout>(R.id.tab_layout).getTabAt(position)!!.select()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The position is read from the tab layout rather than from the tab argument.
        if (view!!.findViewById<GradientTabLayout>(R.id.tab_layout).selectedTabPosition == 0){
            lp.leftMargin = 0
            // With a screen width of 1080, tab 0 gives margins (0, -1080) and tab 1 gives (-1080,
            // 0), matching the ends of the scroll range in onPageScrolled.
            lp.rightMargin = -DisplayManager.getScreenWidth()
            view!!.findViewById<ImageView>(R.id.iv_top_bg).layoutParams = lp
        }else{
            lp.leftMargin = -DisplayManager.getScreenWidth()
            lp.rightMargin = 0
            view!!.findViewById<ImageView>(R.id.iv_top_bg).layoutParams = lp
        }
    }
}
