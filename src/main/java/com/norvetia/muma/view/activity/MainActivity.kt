/*
 * Hosts the app's four-tab main screen: a ViewPager of fragments, a row of bottom tab icons that
 * mirror the current page, a zodiac-picker popup and an update dialog. At startup initViews
 * attaches AnotherPresenter, sends user, push and version data, and asks for an update check;
 * results come back through success, keyed by a numeric type. Tab changes from clicks, new intents
 * or changeTab all move the pager, repaint the tabs through startRefreshAnimator and then record
 * curIndex, in that order. The activity registers with JMessageClient while its layout is
 * requested and unregisters in onDestroy, so chat notification clicks arrive in onEvent and open a
 * chat screen.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.DownloadCompletionCallback
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.VoiceContent
import cn.jpush.im.android.api.event.NotificationClickEvent
import cn.jpush.im.android.api.model.Conversation

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.ActivityTaskStack
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.getVersionCode
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.model.UpdateWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.utils.DeviceUtil
import com.norvetia.muma.view.activity.chat.ChattingActivity
import com.norvetia.muma.view.adapter.ContellationAdapter
import com.norvetia.muma.view.adapter.MainContentViewAdapter
import com.norvetia.muma.view.fragment.ConsultFragment
import com.norvetia.muma.view.fragment.KursaalFragment
import com.norvetia.muma.view.fragment.MainFragment
import com.norvetia.muma.view.fragment.MineFragment
import com.tendcloud.tenddata.TCAgent

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File

class MainActivity : BaseActivity(), AnotherContract.View {

    companion object {
        /**
         * Starting page index; curIndex, the pager and the initial tab highlight all start from
         * it.
         */
        private var mDefaultIndex = 0

        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * The index extra is read in onNewIntent, so it only switches tabs when this activity
         * already exists and receives the intent there.
         */
        fun start(context: Context, index: Int) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    /**
     * Index of the tab currently shown; startRefreshAnimator reads it as the tab to deselect, so
     * it must be updated only after that call.
     */
    private var curIndex = mDefaultIndex
    /**
     * Time of the last back press that showed the exit toast, used for the double-press exit
     * window.
     */
    private var exitTime: Long = 0
    private lateinit var mBottomNavigationItem: Array<ImageView>
    private lateinit var mBottomNavigationBg: Array<ImageView>
    private lateinit var mBottomNavigationItemText: Array<TextView>
    private lateinit var constellationAdapter: ContellationAdapter

    private val anotherPresenter by lazy { AnotherPresenter() }

    /**
     * Kept as fields because the activity calls into them later; ConsultFragment is created inline
     * since nothing here refers to it again.
     */
    private val mainFragment = MainFragment()
    private val kursaalFragment = KursaalFragment()
    private val mineFragment = MineFragment()

    override fun getLayoutId(): Int {
        // Registering here, as the layout is requested, lets JMessageClient deliver events to
        // onEvent; onDestroy undoes it.
        JMessageClient.registerEventReceiver(this)
        return R.layout.activity_main
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent!!.let {
            // A missing extra gives -1, which leaves the current tab unchanged.
            val index = it.getIntExtra("index", -1)
            if (index != -1) {
                onTabChanged(index)
            }
        }
    }

    /**
     * startRefreshAnimator runs before curIndex is set so it can still clear the old tab's
     * highlight.
     */
    private fun onTabChanged(index: Int) {
        view_pager.currentItem = index
        startRefreshAnimator(index)
        curIndex = index
    }

    override fun initViews() {

        Log.d("===version", getVersionCode(this))

        // The view is attached before any request, so the presenter can call success or error back
        // on this activity.
        anotherPresenter.attachView(this)
        anotherPresenter.insertSourcePoint(
                "2",
                Preferences.getInt("key_userid", 0).toString(),
                Preferences.getUserPhone(),
                getVersionCode(this)
        )
        // A missing user id is sent as 0.
        anotherPresenter.insertUserMsg(Preferences.getInt("key_userid", 0)!!, JPushInterface.getRegistrationID(this))
        anotherPresenter.checkUpdate(getVersionCode(this))

        initBottomMenu()
        initMainContainer()
        addClickEvent()

        // Device info is uploaded at most once a week
        val timeStamp = Preferences.getLong("key_app_info", 0) as Long
        // The limit is 604,800,000 ms, which fits in an Int. The stored time is written only when
        // success receives type 10319, so if that never arrives the device data is sent on every
        // start.
        if (System.currentTimeMillis() - timeStamp > 7 * 24 * 60 * 60 * 1000) {
            anotherPresenter.insertDevice(
                    Preferences.getInt("key_userid", 0)!!,
                    DeviceUtil.getDeviceInfo(),
                    DeviceUtil.getAppInfo(this)
            )
        }
    }

    private fun addClickEvent() {
        // Empty listeners make the overlay layouts take taps themselves, so taps do not reach the
        // views beneath them.
        layout_popup.setOnClickListener { }
        layout_dialog.setOnClickListener { }
        image_dialog_close.setOnClickListener {
            layout_dialog.gone()
        }
    }

    /**
     * Arrays follow tab order 0 to 3, so an index from onTabClicked or onTabChanged picks the
     * matching icon, background and label.
     */
    private fun initBottomMenu() {

        mBottomNavigationItem = arrayOf(iv_tab1, iv_tab2, iv_tab3, iv_tab4)
        mBottomNavigationBg = arrayOf(iv_tab1_bg, iv_tab2_bg, iv_tab3_bg, iv_tab4_bg)
        mBottomNavigationItemText = arrayOf(tv_tab_1, tv_tab_2, tv_tab_3, tv_tab_4)
        setTabImageDrawable(mDefaultIndex, true)

        // These are the same unselected images setTabImageDrawable uses for indexes 1 to 3.
        iv_tab2.setImageResource(R.mipmap.icon_main_tab3_default)
        iv_tab3.setImageResource(R.mipmap.icon_main_tab2_default)
        iv_tab4.setImageResource(R.mipmap.icon_main_tab4_default)

        mBottomNavigationItemText[mDefaultIndex].isSelected = true
        mBottomNavigationBg[mDefaultIndex].shouldVisible(true)
    }

    private fun initMainContainer() {
        view_pager.adapter = MainContentViewAdapter(supportFragmentManager).apply {
            add(mainFragment)
            add(ConsultFragment())
            add(kursaalFragment)
            add(mineFragment)
        }
        view_pager.currentItem = mDefaultIndex
        // With four pages, a limit of 4 keeps every page alive while another is shown.
        view_pager.offscreenPageLimit = 4
    }

    /**
     * Does nothing unless kursaalFragment is attached, so callers cannot move the pager to a page
     * whose fragment is not ready.
     */
    fun changeTab(page: Int) {
        if (kursaalFragment.isAdded) {
            view_pager.currentItem = page
            startRefreshAnimator(page)
            curIndex = page

            kursaalFragment.changeToKanKan()
        }
    }

    /**
     * Shows the picker as a 4-column grid of the twelve names with their date ranges, both arrays
     * in the same order.
     */
    fun showPopup(currentConstellation: String) {

        val constellationList = arrayOf("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座", "水瓶座", "双鱼座")
        val constellationTimeList = arrayOf("3.21-4.19", "4.20-5.20", "5.21-6.21", "6.22-7.22", "7.23-8.22", "8.23-9.22", "9.23-10.23", "10.24-11.22", "11.23-12.21", "12.22-1.19", "1.20-2.18", "2.19-3.20")

        // indexOf gives -1 when the name is not in the list; that value goes to the adapter as the
        // current selection.
        val index = constellationList.indexOf(currentConstellation)

        // On a pick, the choice goes to mainFragment only if it is attached, and the popup is
        // hidden either way.
        constellationAdapter = ContellationAdapter(this, constellationList, constellationTimeList, index) {
            if (mainFragment.isAdded) {
                mainFragment.updateConstellation(it)
            }
            layout_popup.gone()
        }

        rcv_constellation.layoutManager = GridLayoutManager(this, 4)
        rcv_constellation.adapter = constellationAdapter

        layout_popup.visible()
    }

    override fun success(type: Int, data: Any) {
        when (type) {
            10318 -> {
                if (data is UpdateWrapper.UpdateInfo) {
                    Log.d("===update", data.toString())
                    // The dialog appears only when both versionStatus and versionSwitch are 1; any
                    // other value ignores the result.
                    if (data.versionStatus == 1 && data.versionSwitch == 1) {
                        val width = resources.displayMetrics.widthPixels - dp2px(this, 70)
                        // The height follows the image width at a 305:384 ratio. For example,
                        // 1000 px gives 1000 * 384 / 305 ≈ 1259 px.
                        val height = (width * 384 / 305.0F).toInt()
                        val layoutParams = LinearLayout.LayoutParams(width, height)
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                        image_dialog_update.layoutParams = layoutParams
                        image_dialog_update.displayFromInternet(data.url.toString())

                        // With active equal to 1 the close button is hidden and tapping the image
                        // opens the update page but leaves the dialog up, so it cannot be
                        // dismissed from this screen.
                        if (data.active == 1) {
                            layout_dialog.visible()
                            image_dialog_update.setOnClickListener {
                                goToUpdate()
                            }
                            image_dialog_close.gone()

                        } else {
                            // Otherwise tapping the image opens the update page and hides the
                            // dialog, and the close button's listener from addClickEvent still
                            // hides it too.
                            layout_dialog.visible()
                            image_dialog_update.setOnClickListener {
                                goToUpdate()
                                layout_dialog.gone()
                            }
                        }
                    }
                }
            }

            // Saving the current time here is what limits the insertDevice call in initViews to
            // once a week.
            10319 -> {
                Preferences.saveLong("key_app_info", System.currentTimeMillis())
            }
        }
    }

    override fun error(type: Int, data: Any) {

    }

    private fun goToUpdate() {
        val uri = Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.norvetia.muma")
        // Opens the update page with a plain view intent, letting the system pick an app for the
        // link.
        startActivity(Intent("android.intent.action.VIEW", uri))
    }

    /**
     * Returns true only when a user id is stored and the profile is marked complete; otherwise it
     * starts the login or profile screen, checked in that order, and returns false.
     */
    private fun canNext() = when {
        Preferences.getInt("key_userid", 0) == 0 -> {
            LoginActivity.start(this)
            false
        }

        Preferences.getBoolean("key_complete", false) == false -> {
            CompleteInfoForUser.start(this)
            false
        }

        else -> {
            true
        }
    }

    fun onTabClicked(view: View) {
        // Each tab layout maps to its page index; any other view id falls back to page 1.
        val id = when (view.id) {
            R.id.ll_tab1 -> 0
            R.id.ll_tab2 -> 1
            R.id.ll_tab3 -> 2
            R.id.ll_tab4 -> 3
            else -> 1
        }

        when (id) {
            0 -> TCAgent.onEvent(this@MainActivity, "点击“首页”按键")
            1 -> TCAgent.onEvent(this@MainActivity, "点击“问问”按键")
            2 -> TCAgent.onEvent(this@MainActivity, "点击“M圈”按键")
            3 -> TCAgent.onEvent(this@MainActivity, "点击“我”按键")
        }

        // Tab 3 opens only after canNext passes, and its data is refreshed each time it is opened;
        // a failed check leaves the pager and highlight as they were.
        if (id == 3) {
            if (canNext()) {
                view_pager.currentItem = id
                startRefreshAnimator(id)
                curIndex = id
                mineFragment.refreshData()
            }

        } else {
            view_pager.currentItem = id
            startRefreshAnimator(id)
            curIndex = id
        }
    }

    /**
     * Swaps the highlight from curIndex to index. For example, with curIndex 0 and index 2, tab 0
     * gets its unselected image and label state, then tab 2 gets its selected ones.
     */
    private fun startRefreshAnimator(index: Int) {
        val lastIndex = curIndex
        val nextIndex = index

        setTabImageDrawable(lastIndex, false)
        mBottomNavigationItemText[lastIndex].isSelected = false
        setTabImageDrawable(nextIndex, true)
        mBottomNavigationItemText[nextIndex].isSelected = true
    }

    /**
     * Selecting also shows the tab's background view and deselecting hides it; indexes outside 0
     * to 3 change nothing.
     */
    private fun setTabImageDrawable(index: Int, isSelect: Boolean) {
        when (index) {
            0 -> {
                iv_tab1_bg.shouldVisible(isSelect)
                if (isSelect) {
                    iv_tab1.setImageResource(R.mipmap.icon_main_tab1_select1)
                } else {
                    iv_tab1.setImageResource(R.mipmap.icon_main_tab1_default)
                }
            }

            1 -> {
                iv_tab2_bg.shouldVisible(isSelect)
                if (isSelect) {
                    iv_tab2.setImageResource(R.mipmap.icon_main_tab3_select1)
                } else {
                    iv_tab2.setImageResource(R.mipmap.icon_main_tab3_default)
                }
            }

            2 -> {
                iv_tab3_bg.shouldVisible(isSelect)
                if (isSelect) {
                    iv_tab3.setImageResource(R.mipmap.icon_main_tab2_select1)
                } else {
                    iv_tab3.setImageResource(R.mipmap.icon_main_tab2_default)
                }
            }

            3 -> {
                iv_tab4_bg.shouldVisible(isSelect)
                if (isSelect) {
                    iv_tab4.setImageResource(R.mipmap.icon_main_tab4_select1)
                } else {
                    iv_tab4.setImageResource(R.mipmap.icon_main_tab4_default)
                }
            }
        }
    }

    fun onEvent(event: NotificationClickEvent) {
        val msg = event.message
        Log.d("===event", msg.toJson().toString())

        // Branches on the content type's name; messages of any other type do nothing.
        when (msg.contentType.name) {
            "text" -> {
                runOnUiThread {
                    Conversation.createSingleConversation(msg.fromID)
                    ChattingActivity.start(this, msg.fromID, msg.fromName)
                }
            }

            "image" -> {
                (msg.content as ImageContent).downloadOriginImage(msg, object : DownloadCompletionCallback() {
                    // The chat opens once the download callback completes; the callback's status
                    // arguments are not checked.
                    override fun onComplete(p0: Int, p1: String?, p2: File?) {
                        Conversation.createSingleConversation(msg.fromID)
                        ChattingActivity.start(this@MainActivity, msg.fromID, msg.fromName)
                    }
                })
            }

            "voice" -> {
                (msg.content as VoiceContent).downloadVoiceFile(msg, object : DownloadCompletionCallback() {
                    override fun onComplete(p0: Int, p1: String?, p2: File?) {
                        Conversation.createSingleConversation(msg.fromID)
                        ChattingActivity.start(this@MainActivity, msg.fromID, msg.fromName)
                    }
                })
            }
        }
    }

    /**
     * Unregisters and detaches before super.onDestroy, pairing with the setup in getLayoutId and
     * initViews.
     */
    override fun onDestroy() {
        JMessageClient.unRegisterEventReceiver(this)
        anotherPresenter.detachView()
        super.onDestroy()
    }

    /**
     * A second press within 2000 ms of the toast closes every activity in ActivityTaskStack; for
     * example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show the toast
     * again and restart the window.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            toast(this, "再按一次退出")
        } else {
            ActivityTaskStack.finishAll()
        }
    }

    override fun onStateChange(state: State) {

    }
}
