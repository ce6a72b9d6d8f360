/*
 * Edits the signed-in user's profile and tags. initViews attaches two presenters and requests the
 * profile (10009) and the tags (10005), whose replies fill the form and the tag lists. Saving runs
 * a chain of replies in success: an optional avatar upload (10302) leads to modifyInfo, and the
 * profile save (10003) updates Preferences and the IM account. When tag names changed, the old
 * tags are deleted (10007) before the new ones are saved (10006). Each finished path ends in
 * updateSuccess, while error only closes the loading dialog.
 */
package com.norvetia.muma.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo as ImUserInfo
import cn.jpush.im.api.BasicCallback
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.UserTag
import com.norvetia.muma.data.entity.UserTags
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.getFormat
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.SelectLabelWrapper
import com.norvetia.muma.mvp.model.UserInfoWrapper
import com.norvetia.muma.mvp.model.UserLabel
import com.norvetia.muma.redux.action.UserActionCreator
import com.norvetia.muma.view.activity.general.ImageCropActivity
import com.norvetia.muma.view.widget.dialog.AddressDialog
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.muma.view.widget.dialog.SelectPhotoDialog
import kotlinx.android.synthetic.main.activity_update_user_profile.*
import java.io.File

/**
 * 修改资料：头像、昵称、性别、出生时间、身份、出生地、现居地与个性标签。
 * The row listeners are the AddClickListener2..6 classes; they write straight into the text views
 * and the address fields below, so those members stay visible to them.
 */
class UpdateUserProfileActivity : BaseActivity(), UserContract.View, AnotherContract.View {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UpdateUserProfileActivity::class.java))
        }

        /**
         * 学生党 1, 搬砖族 2, 自由人 3; anything else 0.
         */
        fun professionType(text: String): Int = when (text) {
            "学生党" -> 1
            "搬砖族" -> 2
            "自由人" -> 3
            else -> 0
        }
    }

    /**
     * Both presenters are created on first use in initViews and detached in onDestroy.
     */
    private val userPresenter by lazy(UserPresenterProvider)
    private val anotherPresenter by lazy(AnotherPresenterProvider)
    private lateinit var loadDialog: LoadDialog

    // Shared by the birth and the current address rows (AddClickListener5/6).
    lateinit var selectAddress: AddressDialog

    /**
     * The address parts sent by modifyInfo; loaded from the profile reply and rewritten by the
     * address rows.
     */
    var birthProvince = ""
    var birthCity = ""
    var birthArea = ""
    var nowProvince = ""
    var nowCity = ""
    var nowArea = ""

    // Tags shown now, and the tags the server holds; defaultProfession is the identity they belong to.
    val selectTags = mutableListOf<SelectLabelWrapper.Groups.Tag>()
    val currentTags = mutableListOf<SelectLabelWrapper.Groups.Tag>()
    var defaultProfession = ""
    /**
     * Server ids of the loaded tags, used only to delete them before new ones are saved.
     */
    private val currentTagIds = mutableListOf<Int>()

    // Local path of a newly cropped avatar (empty when unchanged) and the avatar address to save.
    private var avatarPath = ""
    private var faceUrl = ""

    override fun getLayoutId(): Int = R.layout.activity_update_user_profile

    override fun onStateChange(state: State) {
    }

    override fun initViews() {
        userPresenter.attachView(this)
        anotherPresenter.attachView(this)
        ctb.setTitle("修改资料", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }
        ctb.addRightText(2, "保存", 16f) { updateProfile() }

        loadDialog = LoadDialog.init(this).create("loading")
        selectAddress = AddressDialog.init(this)
        // Loads the address data before any address row can open the dialog.
        selectAddress.initJsonData()

        faceUrl = Preferences.getUserAvatar()
        // Without a saved avatar, a default image is chosen by the stored sex: "1" gives the boy
        // icon, anything else the girl icon.
        if (faceUrl.isNotEmpty()) corner_header.displayFromInternet(faceUrl)
        else corner_header.setImageResource(if (Preferences.getUserSex() == "1") R.drawable.icon_boy else R.drawable.icon_girl)

        addClickListener()

        userPresenter.getUserInfo()
        // The replies arrive in success as 10009 and 10005.
        userPresenter.getUserTags(Preferences.getInt("key_userid", 0)!!)
    }

    private fun addClickListener() {
        // Camera answers 3001, the gallery 2001; both go on to the crop screen.
        rl_item_header.setOnClickListener {
            SelectPhotoDialog.init(this).create(AddClickListener1Callback1, AddClickListener1Callback2)
        }
        rl_item_user_birth_time.setOnClickListener(AddClickListener2(this))
        rl_item_sex.setOnClickListener(AddClickListener3(this))
        rl_item_identity.setOnClickListener(AddClickListener4(this))
        rl_item_birth_address.setOnClickListener(AddClickListener5(this))
        rl_item_now_address.setOnClickListener(AddClickListener6(this))
        rl_item_label.setOnClickListener {
            // Passes the identity's code as a string ("0" when the identity is none of the three
            // names) together with the tags shown now.
            SelectLabelActivity.start(this, 5001, getProfessionType(tv_user_identity.text.toString()).toString(), selectTags)
        }
    }

    /** AddClickListener4 reads the identity's code through the screen. */
    fun getProfessionType(text: String): Int = professionType(text)

    private fun getProfessionName(type: String): String = when (type) {
        "1" -> "学生党"
        "2" -> "搬砖族"
        "3" -> "自由人"
        else -> ""
    }

    /**
     * Rebuilds the tag chips from selectTags; tapping a chip removes it.
     */
    fun resetSelectTag() {
        // Each call rebuilds every chip from selectTags, so removing a tag and calling again is
        // enough to refresh.
        auto_user_label.removeAllViews()
        selectTags.forEach { tag ->
            auto_user_label.addView(TextView(this).apply {
                text = tag.name + " X"
                textSize = 12f
                setTextColor(Color.WHITE)
                setPadding(dp2px(13), dp2px(4), dp2px(10), dp2px(4))
                setBackgroundResource(R.drawable.icon_bg_corner_11_ff9a94)
                setOnClickListener {
                    // Only selectTags changes here; the server tags stay in currentTags until a
                    // save compares the two.
                    selectTags.remove(tag)
                    resetSelectTag()
                }
            })
        }
    }

    private fun updateProfile() {
        val nickName = edit_nickname.text.toString().trim()
        // The two lists pair by position, each check with its message.
        askInvalid(
            listOf(nickName.isEmpty(), tv_user_sex.text.isEmpty(), tv_user_birth_time.text.isEmpty(),
                tv_user_identity.text.isEmpty(), tv_user_birth_address.text.isEmpty(), tv_user_now_address.text.isEmpty()),
            listOf("请输入昵称", "请选择性别", "请选择出生时间", "请选择身份", "请选择出生地", "请选择现居地")
        ) { invalid, msg ->
            if (invalid) {
                AlertDialog.Builder(this).setMessage(msg)
                    .setPositiveButton("确定", UpdateProfileDialogDismiss3)
                    .create().show()
            } else {
                AlertDialog.Builder(this).setMessage("确定保存修改吗？")
                    .setPositiveButton("确定") { dialog, _ ->
                        dialog.dismiss()
                        loadDialog.show()
                        // A new avatar is uploaded first; its address comes back as 10302.
                        if (avatarPath.isNotEmpty()) anotherPresenter.uploadFileByUser(avatarPath)
                        else modifyInfo()
                    }
                    .setNegativeButton("取消", UpdateProfileDialogDismiss7)
                    .create().show()
            }
        }
    }

    private fun modifyInfo() {
        // The birth field reads "yyyy/MM/dd HH:mm"; a time holding "-" is sent as "00:00".
        val birth = tv_user_birth_time.text.toString().split(" ")
        // Example: "1995/03/08 14:30" splits into a date passed through getFormat("/", "-"), the
        // reverse of the conversion used when loading, and a time of "14:30". Text with no space
        // gives "00:00".
        val birthDay = birth[0].getFormat("/", "-")
        val birthTime = if (birth.size < 2 || birth[1].contains("-")) "00:00" else birth[1]
        // Sex is 1 only for "男"; any other text is sent as 0.
        val user = User(edit_nickname.text.toString().trim(), faceUrl, if (tv_user_sex.text.toString() == "男") 1 else 0, birthDay, birthTime)
        val userInfo = UserInfo(getProfessionType(tv_user_identity.text.toString()).toString(),
            birthProvince, birthCity, birthArea, nowProvince, nowCity, nowArea)
        userPresenter.userModifyInfo(ModifyInfo(user, userInfo))
    }

    override fun success(type: Int, data: Any) {
        when (type) {
            // 用户信息
            10009 -> {
                val info = data as UserInfoWrapper.Data
                // A missing nickname becomes empty text.
                edit_nickname.setText(info.user.nickName ?: "")
                if (!info.user.face.isNullOrEmpty()) {
                    faceUrl = info.user.face
                    corner_header.displayFromInternet(faceUrl)
                }
                // Any sex value other than 1 shows as "女".
                tv_user_sex.text = if (info.user.sex == 1) "男" else "女"
                info.userInfo.run {
                    if (birthDay.isNotEmpty()) tv_user_birth_time.text = "${birthDay.getFormat("-", "/")} $birthTime"
                    // An unknown profession code gives an empty identity, which updateProfile then
                    // asks the user to fill in.
                    defaultProfession = getProfessionName(profession)
                    tv_user_identity.text = defaultProfession
                    birthProvince = homeProvince
                    birthCity = homeCity
                    birthArea = homeCounty
                    nowProvince = currentProvince
                    nowCity = currentCity
                    nowArea = currentCounty
                    if (homeProvince.isNotEmpty()) tv_user_birth_address.text = "$homeProvince $homeCity $homeCounty"
                    if (currentProvince.isNotEmpty()) tv_user_now_address.text = "$currentProvince $currentCity $currentCounty"
                }
            }
            // 用户标签
            10005 -> {
                val labels = data as List<UserLabel>
                currentTagIds.clear()
                currentTags.clear()
                labels.forEach {
                    currentTagIds.add(it.id)
                    // Converted to the picker's Tag type with a null first field, so server tags
                    // and picked tags share the chips and the save comparison.
                    currentTags.add(SelectLabelWrapper.Groups.Tag(null, it.profession, it.tagType, it.tagName, it.status, it.sort))
                }
                selectTags.clear()
                // Both lists start equal, so a save without tag edits skips the tag calls.
                selectTags.addAll(currentTags)
                resetSelectTag()
            }
            // 头像上传
            10302 -> {
                faceUrl = data as String
                // The uploaded address replaces faceUrl before the profile is sent.
                modifyInfo()
            }
            // 资料已保存
            10003 -> {
                Preferences.saveUserNickName(edit_nickname.text.toString().trim())
                Preferences.saveUserSex(if (tv_user_sex.text.toString() == "男") "1" else "0")
                Preferences.saveUserIdentify(getProfessionType(tv_user_identity.text.toString()).toString())
                // The photo change is broadcast only when a new avatar was uploaded in this save.
                if (avatarPath.isNotEmpty()) UserActionCreator.changeUserPhoto(faceUrl)
                UserActionCreator.changeUserInformation()
                syncChatInfo()
                // Old tags are removed first (10007), then the new ones saved (10006).
                if (selectTags.map { it.name } != currentTags.map { it.name }) {
                    // With no old tags there is nothing to delete, so saving starts at once.
                    if (currentTagIds.isNotEmpty()) userPresenter.deleteUserTags(Preferences.getInt("key_userid", 0)!!, currentTagIds)
                    else saveTags()
                } else {
                    updateSuccess()
                }
            }
            10007 -> saveTags()
            10006 -> {
                UserActionCreator.changeUserTags()
                // Reloading refreshes currentTagIds with the new server ids for the next save.
                userPresenter.getUserTags(Preferences.getInt("key_userid", 0)!!)
                updateSuccess()
            }
        }
    }

    private fun saveTags() {
        // Reached after deletion when every tag was removed: no save call is made, and the local
        // lists are cleared to match the server.
        if (selectTags.isEmpty()) {
            UserActionCreator.changeUserTags()
            currentTagIds.clear()
            currentTags.clear()
            updateSuccess()
        } else {
            val profession = getProfessionType(tv_user_identity.text.toString()).toString()
            // Every tag is saved under the identity chosen now, whatever identity it was picked
            // under.
            userPresenter.saveUserTags(UserTags(selectTags.map { UserTag(profession, it.name, it.type) }))
        }
    }

    private fun updateSuccess() {
        loadDialog.dismiss()
        // Clearing avatarPath makes a later save skip the upload unless another image is cropped.
        avatarPath = ""
        defaultProfession = tv_user_identity.text.toString()
        AlertDialog.Builder(this).setMessage("资料修改成功")
            .setPositiveButton("确定", UpdateSuccessDialogDismiss3)
            .create().show()
    }

    /**
     * Chat needs the IM nickname and avatar (see startChat in the order screens).
     */
    private fun syncChatInfo() {
        // Without a signed-in IM user, the sync is skipped.
        val myInfo = JMessageClient.getMyInfo() ?: return
        myInfo.nickname = edit_nickname.text.toString().trim()
        JMessageClient.updateMyInfo(ImUserInfo.Field.nickname, myInfo, object : BasicCallback() {
            override fun gotResult(code: Int, msg: String?) {
                // A nonzero code from the IM side is shown to the user; the profile save itself
                // stays in place.
                if (code != 0) showChatSyncFail(msg)
            }
        })
        if (avatarPath.isNotEmpty()) {
            // The IM avatar is uploaded from the local cropped file, not from the server address.
            JMessageClient.updateUserAvatar(File(avatarPath), object : BasicCallback() {
                override fun gotResult(code: Int, msg: String?) {
                    if (code != 0) showChatSyncFail(msg)
                }
            })
        }
    }

    private fun showChatSyncFail(msg: String?) {
        AlertDialog.Builder(this).setMessage("聊天资料同步失败：$msg")
            .setPositiveButton("确定", UpdateSuccessDialogDismiss5)
            .create().show()
    }

    override fun error(type: Int, data: Any) {
        // Any failure stops the chain at that step, and what was saved before it stays saved.
        loadDialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // 拍照
            3001 -> data.getStringExtra("imageUrl")?.let { ImageCropActivity.start(this, 4001, 1, 1, it) }
            // 相册
            2001 -> data.getStringArrayListExtra("images")?.firstOrNull()?.let { ImageCropActivity.start(this, 4001, 1, 1, it) }
            // 裁剪
            4001 -> data.getParcelableExtra<Uri>(ImageCropActivity.EXTRA_OUTPUT_URI)?.path?.let {
                // The cropped file becomes the pending avatar, uploaded only when the user saves.
                avatarPath = it
                corner_header.displayFromLocal(it)
            }
            // 个性标签
            5001 -> {
                // The picker's result replaces the shown tags entirely, while currentTags stay for
                // the next save's comparison.
                selectTags.clear()
                selectTags.addAll(data.getSerializableExtra("tags") as List<SelectLabelWrapper.Groups.Tag>)
                resetSelectTag()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        userPresenter.detachView()
        anotherPresenter.detachView()
    }

    /**
     * Request body for userModifyInfo: the account part and the profile details part.
     */
    data class ModifyInfo(
        var user: User,
        var userInfo: UserInfo
    )

    data class User(
        var nickName: String,
        var face: String,
        var sex: Int,
        var birthDay: String,
        var birthTime: String
    )

    data class UserInfo(
        var profession: String,
        var homeProvince: String,
        var homeCity: String,
        var homeCounty: String,
        var currentProvince: String,
        var currentCity: String,
        var currentCounty: String
    )
}
