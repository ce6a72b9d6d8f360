/*
 * Lets a user pick an avatar, enter a nickname and choose an identity, then submits them through a
 * chain of server calls driven by success codes. The chain is an optional upload answered by
 * 10302, the profile change, completeInfo on 10003, and finally 10017. On 10017 it saves the
 * values locally, pushes nickname and avatar to the chat account, opens the main screen and closes
 * every activity in the stack. Avatar picking runs through onActivityResult: first the photo
 * source, then the crop.
 */
package com.norvetia.muma.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo as ImUserInfo
import cn.jpush.im.api.BasicCallback
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.ActivityTaskStack
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.dealDoubleText
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.view.activity.general.ImageCropActivity
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.muma.view.widget.dialog.SelectPhotoDialog
import com.norvetia.muma.view.widget.dialog.SelectUserIdentifyDialog
import kotlinx.android.synthetic.main.activity_complete_info_for_details.*
import java.io.File

/**
 * Second of two steps after the first login (CompleteInfoForUser has already saved sex, birth
 * time and addresses): avatar, nickname and identity, which chat needs, then the account is
 * marked complete and the main screen opens.
 */
class CompleteInfoForDetails : BaseActivity(), UserContract.View, AnotherContract.View {

    companion object {
        /**
         * The caller passes the sex chosen on the previous step; parseIntent reads it back with 0
         * as the default.
         */
        fun start(context: Context, sex: Int) {
            Intent(context, CompleteInfoForDetails::class.java).apply {
                putExtra("sex", sex)
                context.startActivity(this)
            }
        }
    }

    private val userPresenter by lazy { UserPresenter() }
    private val anotherPresenter by lazy { AnotherPresenter() }
    private lateinit var loadDialog: LoadDialog

    // 1 is a man; it picks the placeholder avatar.
    private var sex = 0
    /**
     * avatarPath is the cropped local file, set only in onActivityResult. faceUrl is its uploaded
     * address and stays empty until 10302 arrives.
     */
    private var avatarPath = ""
    private var faceUrl = ""

    override fun parseIntent() {
        super.parseIntent()
        sex = intent.getIntExtra("sex", 0)
    }

    override fun getLayoutId(): Int = R.layout.activity_complete_info_for_details

    override fun onStateChange(state: State) {
    }

    override fun initViews() {
        userPresenter.attachView(this)
        anotherPresenter.attachView(this)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }
        tv_page_flag.text = "2/2".dealDoubleText(1, "#FF7A80", "#020202") {}
        iv_header.setImageResource(if (sex == 1) R.drawable.icon_boy else R.drawable.icon_girl)
        edit_nickname.setText(Preferences.getUserNickName())
        loadDialog = LoadDialog.init(this).create("loading")
        addClickListener()
    }

    private fun addClickListener() {
        // Camera answers 3001, the gallery 2001; both go on to the crop screen.
        iv_header.setOnClickListener {
            SelectPhotoDialog.init(this).create({}, {})
        }
        rl_item_identity.setOnClickListener {
            // The current label is converted with professionType and handed to the dialog, and the
            // label it returns replaces the text.
            SelectUserIdentifyDialog.init(this).create(UpdateUserProfileActivity.professionType(tv_user_identity.text.toString())) {
                tv_user_identity.text = it
            }
        }
        tv_confirm.setOnClickListener {
            // Each check pairs with the message at the same position: first an empty trimmed
            // nickname, then an empty identity.
            askInvalid(
                listOf(edit_nickname.text.toString().trim().isEmpty(), tv_user_identity.text.isEmpty()),
                listOf("请输入昵称", "请选择身份")
            ) { invalid, msg ->
                if (invalid) toast(msg)
                else {
                    // Shown before the chain starts. error() dismisses it on any failure, and the
                    // 10017 branch dismisses it on success.
                    loadDialog.show()
                    // A chosen avatar is uploaded first; its address comes back as 10302.
                    if (avatarPath.isNotEmpty()) anotherPresenter.uploadFileByUser(avatarPath)
                    else modifyInfo()
                }
            }
        }
    }

    private fun modifyInfo() {
        // Sends the trimmed nickname, faceUrl (empty when no avatar was uploaded) and the
        // identity's professionType as a string.
        userPresenter.userModifyInfo(ModifyInfo(
            User(edit_nickname.text.toString().trim(), faceUrl),
            UserInfo(UpdateUserProfileActivity.professionType(tv_user_identity.text.toString()).toString())
        ))
    }

    override fun success(type: Int, data: Any) {
        when (type) {
            10302 -> {
                // The upload's answer carries the avatar address. The profile change waits for it
                // so that the request includes the new face.
                faceUrl = data as String
                modifyInfo()
            }
            // The next step in the chain marks the account complete for the user id saved under
            // key_userid.
            10003 -> userPresenter.completeInfo(Preferences.getInt("key_userid", 0)!!)
            // 完善资料完成
            10017 -> {
                loadDialog.dismiss()
                val nickName = edit_nickname.text.toString().trim()
                Preferences.saveUserNickName(nickName)
                Preferences.saveUserIdentify(UpdateUserProfileActivity.professionType(tv_user_identity.text.toString()).toString())
                // The avatar is stored only when one was uploaded on this screen; otherwise any
                // stored value is left as it was.
                if (faceUrl.isNotEmpty()) Preferences.saveString("key_user_avatar", faceUrl)
                Preferences.saveBoolean("key_complete", true)
                syncChatInfo(nickName)
                MainActivity.start(this)
                // Login and the first step are still below; the new main screen is not yet in the stack.
                ActivityTaskStack.finishAll()
            }
        }
    }

    /**
     * Chat needs the IM nickname and avatar.
     */
    private fun syncChatInfo(nickName: String) {
        // Without a logged-in chat user nothing is synced. Both updates ignore their results, so a
        // chat failure does not hold up the main screen.
        val myInfo = JMessageClient.getMyInfo() ?: return
        myInfo.nickname = nickName
        JMessageClient.updateMyInfo(ImUserInfo.Field.nickname, myInfo, object : BasicCallback() {
            override fun gotResult(code: Int, msg: String?) {}
        })
        if (avatarPath.isNotEmpty()) {
            // Sends the local cropped file, not the uploaded address.
            JMessageClient.updateUserAvatar(File(avatarPath), object : BasicCallback() {
                override fun gotResult(code: Int, msg: String?) {}
            })
        }
    }

    /**
     * Any failure closes the loading dialog so confirm can be tapped again. Only a 10017 failure
     * shows its message; other failures end silently.
     */
    override fun error(type: Int, data: Any) {
        loadDialog.dismiss()
        if (type == 10017) toast(data.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and missing data are ignored, which leaves the previous avatar in place.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            3001 -> data.getStringExtra("imageUrl")?.let { ImageCropActivity.start(this, 4001, 1, 1, it) }
            // Only the first chosen gallery image is used.
            2001 -> data.getStringArrayListExtra("images")?.firstOrNull()?.let { ImageCropActivity.start(this, 4001, 1, 1, it) }
            // The crop result's path becomes the avatar and is shown at once, while the upload
            // waits until confirm.
            4001 -> data.getParcelableExtra<Uri>(ImageCropActivity.EXTRA_OUTPUT_URI)?.path?.let {
                avatarPath = it
                iv_header.displayFromLocal(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        userPresenter.detachView()
        anotherPresenter.detachView()
    }

    /**
     * The request body for userModifyInfo. These nested User and UserInfo types are why the chat
     * UserInfo is imported as ImUserInfo.
     */
    data class ModifyInfo(
        var user: User,
        var userInfo: UserInfo
    )

    data class User(
        var nickName: String,
        var face: String
    )

    data class UserInfo(
        var profession: String
    )
}
