/*
 * Shows the settings screen, with the user's avatar, cache size and app version, and rows that
 * open other screens, clear the cache or log out. initViews attaches the UserPresenter, fills the
 * views from Preferences and FileImp, creates the loading dialog and then wires the click
 * handlers. The logout confirmation sends the request through the presenter and shows the dialog.
 * The success or error callback then dismisses it, and a success of type 10018 clears the session
 * with the logout extension. StringState updates arriving in onStateChange refresh the avatar, and
 * onDestroy detaches the presenter before the superclass teardown.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.getVersionCode
import com.norvetia.muma.extension.logout
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.view.activity.general.WebActivity
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.toolbar.CommonToolBar
import com.tendcloud.tenddata.TCAgent
import cn.jpush.android.api.JPushInterface
import com.norvetia.muma.view.widget.dialog.TipDialog

class SettingActivity: BaseActivity(), UserContract.View{

    companion object {

        fun start(context: Context){
            context.startActivity(Intent(context,SettingActivity::class.java))
        }
    }

    /**
     * Created lazily on first access; initViews attaches this activity as its view and onDestroy
     * detaches it.
     */
    private val userPresenter: UserPresenter by lazy { UserPresenter() }
    /**
     * Assigned in initViews; success, error and the logout confirmation all use it, so it has to
     * exist before any of them run.
     */
    private lateinit var loadingDialog: LoadDialog

    /**
     * Dismisses the loading dialog for every result type, but only type 10018 goes on to call
     * logout().
     */
    override fun success(type: Int, data: Any) {
        loadingDialog.dismiss()
        // 10018: logout request finished
        if(type == 10018){
            this.logout()
        }
    }

    /**
     * Any failure dismisses the dialog and shows the string form of data as a toast.
     */
    override fun error(type: Int, data: Any) {
        loadingDialog.dismiss()
        toast(data.toString())
    }

    override fun onStateChange(state: State) {
        when(state){
            is StringState->{
                renderStringState(state)
            }
        }
    }

    /**
     * Only the "CHANGE_USER_PHOTO" type is handled, loading state.msg into the header image; other
     * types are ignored.
     */
    private fun renderStringState(state:StringState){
        when(state.type){
            "CHANGE_USER_PHOTO"->{
                findViewById<CornerImageView>(R.id.corner_header).displayFromInternet(state.msg)
            }
        }
    }

    /**
     * Detaches before super.onDestroy so the presenter releases this view first.
     */
    override fun onDestroy() {
        userPresenter.detachView()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initViews() {
        userPresenter.attachView(this)
        with(findViewById<CommonToolBar>(R.id.ctb)) {
            setTitle(getString(R.string.title_setting), 16f)
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_app_cache).text = FileImp.getCacheFileSize()
        // An empty stored avatar falls back to a bundled image: sex "1" gives icon_boy, and any
        // other value, including empty, gives icon_girl.
        if(Preferences.getUserAvatar().isNotEmpty()){
            findViewById<CornerImageView>(R.id.corner_header).displayFromInternet(Preferences.getUserAvatar())
        }else{
            findViewById<CornerImageView>(R.id.corner_header).setImageResource(if(Preferences.getUserSex()=="1") R.drawable.icon_boy else R.drawable.icon_girl)
        }
        // Prefixes the version code with "v", so a code of 12 is shown as "v12".
        findViewById<TextView>(R.id.tv_app_version).text = "v${getVersionCode()}"

        loadingDialog = LoadDialog.init(this).create("loading")

        // Listeners are wired last, after loadingDialog is assigned, because the logout
        // confirmation shows it.
        initClickEvent()
    }

    private fun initClickEvent(){
        // The avatar opens the image viewer at index 0 only when an avatar URL is stored;
        // otherwise the tap does nothing.
        findViewById<CornerImageView>(R.id.corner_header).setOnClickListener {
            if(Preferences.getUserAvatar().isNotEmpty()){
                ImageWatcherActivity.start(this, arrayListOf(Preferences.getUserAvatar()), 0)
            }
        }

        findViewById<RelativeLayout>(R.id.rl_update_profile).setOnClickListener {
            // Each row logs a TCAgent event with its own label before navigating or acting.
            TCAgent.onEvent(this,"点击“修改资料”按键")
            UpdateUserProfileActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.rl_help).setOnClickListener {
            TCAgent.onEvent(this,"点击“帮助与客服”按键")
            WebActivity.start(this, "帮助中心", "http://help.app.example/h5/#/helpCenter")
        }
        findViewById<RelativeLayout>(R.id.rl_black_list).setOnClickListener {
            TCAgent.onEvent(this,"点击“黑名单”按键")
            BlankListActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.rl_account_security).setOnClickListener {
            TCAgent.onEvent(this,"点击“账号与安全”按键")
            AccountAndSecurityActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.rl_invitation_code).setOnClickListener {
            TCAgent.onEvent(this,"点击“填写邀请码”按键")
            InvitationCodeActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.rl_clear_cache).setOnClickListener {
            TCAgent.onEvent(this,"点击“清除缓存”按键")
            FileImp.clearCacheFile()
            // The size label is read again after clearing, so it shows the cache size that
            // remains.
            findViewById<TextView>(R.id.tv_app_cache).text = FileImp.getCacheFileSize()
            toast("清除缓存成功")
        }
        findViewById<RelativeLayout>(R.id.rl_feedback).setOnClickListener {
            TCAgent.onEvent(this,"点击“意见反馈”按键")
            FeedbackActivity.start(this)
        }
        findViewById<RelativeLayout>(R.id.rl_about_app).setOnClickListener {
            TCAgent.onEvent(this,"点击“关于木马”按键")
            AboutAppInfo.start(this)
        }
        findViewById<TextView>(R.id.tv_exit_login).setOnClickListener {
            TCAgent.onEvent(this,"点击“退出登录”按键")
            // The second lambda runs the logout: it sends the stored user id (0 when unset) and
            // the push registration ID, then shows the loading dialog until success or error
            // dismisses it; the first lambda does nothing.
            TipDialog.init(this).create("确认注销登录？", {}, {
                userPresenter.logout(Preferences.getInt("key_userid", 0)!!, JPushInterface.getRegistrationID(this))
                loadingDialog.show()
            }).show()
        }
    }
}
