/*
 * Collects a user's sex, birth date and time, birthplace and current address through pop-up
 * dialogs, then sends them to UserPresenter. Each row's click listener opens a dialog whose
 * callback writes both a display text view and backing fields. Confirming checks only the display
 * texts for emptiness, then builds ModifyInfo from the backing fields. A presenter success of type
 * 10003 moves on to CompleteInfoForDetails with the chosen sex.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.dealDoubleText
import com.norvetia.muma.extension.getFormat
import com.norvetia.muma.extension.toast
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.view.widget.dialog.AddressDialog
import com.norvetia.muma.view.widget.dialog.SelectDateDialog
import com.norvetia.muma.view.widget.dialog.SelectUserSexDialog
import kotlinx.android.synthetic.main.activity_complete_info_for_user.*

class CompleteInfoForUser : BaseActivity() , UserContract.View {
    private val userPresenter by lazy { UserPresenter() }
    // Becomes 1 when the sex text is "男", otherwise 0, and is set only on confirm.
    private var personSex = 0

    // These lateinit fields are assigned only in dialog callbacks, in the same step that fills the
    // matching text view, so they are read only after that view's empty check has passed.
    private lateinit var birthDay         : String
    private lateinit var birthTime        : String

    private lateinit var birthProvince    : String
    private lateinit var birthCity        : String
    private lateinit var birthArea        : String

    private lateinit var nowProvince    : String
    private lateinit var nowCity        : String
    private lateinit var nowArea        : String

    // Shared by the birth and current address rows; the callback passed to create decides which
    // set of fields receives the result.
    private lateinit var selectAddress  : AddressDialog

    override fun error(type: Int, data: Any) {

    }

    override fun success(type: Int, data: Any) {
        // For this type, data is cast to String and shown, and then the second step opens with
        // personSex.
        if (type == 10003){
            toast(data as String)
            CompleteInfoForDetails.start(this,personSex)
        }
    }

    override fun onStateChange(state: State) {

    }

    override fun getLayoutId(): Int = R.layout.activity_complete_info_for_user

    override fun initViews() {
        userPresenter.attachView(this)
        // Registers a back icon on ctb whose action closes this screen.
        ctb.addLeftIcon(1, R.drawable.icon_left_back,11,20){ finish() }
        tv_page_flag.text = dealDoubleText("1/2",1,"#FF7A80","#020202"){}

        // 选择地址
        selectAddress = AddressDialog.init (this)
        // Runs once here, before any click can call create on the dialog.
        selectAddress.initJsonData()

        addClickListener()
    }



    private fun addClickListener() {

        rl_item_sex.setOnClickListener {
            SelectUserSexDialog.init (this).create(tv_user_sex.text.toString()){
                tv_user_sex.text = it
            }
        }
        rl_item_user_birth_time.setOnClickListener {
            SelectDateDialog.init (this).create { date , time ->
                birthDay   = getFormat(date, "/", "-")
                // A time containing "-" is stored as "00:00", while the view still shows the raw
                // text; for example, time "--:--" gives birthTime "00:00" but displays "--:--".
                birthTime  = if (time.contains("-")) "00:00" else time
                tv_user_birth_time.text = "$date $time"
            }
        }
        rl_item_birth_address.setOnClickListener {
            selectAddress.create { province, city, area ->
                birthProvince = province
                birthCity     = city
                birthArea     = area
                tv_user_birth_address.text = "$province $city $area"
            }
        }
        rl_item_now_address.setOnClickListener {
            selectAddress.create { province, city, area ->
                nowProvince = province
                nowCity     = city
                nowArea     = area
                tv_user_now_address.text = "$province $city $area"
            }
        }
        tv_confirm.setOnClickListener {
            verifyAndCompleteInfo(
                tv_user_sex.text.toString(),
                tv_user_birth_time.text.toString(),
                tv_user_birth_address.text.toString(),
                tv_user_now_address.text.toString()
            )
        }

    }

    private fun verifyAndCompleteInfo(
        sex          :String,
        birth        :String,
        birthAddress :String,
        nowAddress   :String
    ) {
        // The flags and messages are paired by index, so each message must stay at the position of
        // its check; the true branch shows the reported message and sends nothing.
        askInvalid (
            listOf(sex.isEmpty(),
                birth.isEmpty(),
                birthAddress.isEmpty(),
                nowAddress.isEmpty()),
            listOf("请选择性别",
                "请选择出生时间",
                "请选择出生地",
                "请选择现居地")){ result, msg ->
            if (result) toast(msg)
            else {
                // Any text other than "男" maps to 0.
                personSex      = if (sex == "男") 1 else 0

                val user = User(personSex,birthDay,birthTime)
                // The argument order puts the birthplace into the home fields and the current
                // address into the current fields, following UserInfo's constructor.
                val userInfo = UserInfo(birthProvince,birthCity,birthArea,nowProvince,nowCity,nowArea)

                userPresenter.userModifyInfo (ModifyInfo(user,userInfo))
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initViews.
        userPresenter.detachView()
    }

    data class  ModifyInfo (
        var user : User,
        var userInfo : UserInfo
    )

    data class  User (
        var sex      :   Int,
        var birthDay :  String,
        var birthTime:  String
    )

    data class  UserInfo (
        var homeProvince    :String,
        var homeCity        :String,
        var homeCounty      :String,
        var currentProvince :String,
        var currentCity     :String,
        var currentCounty   :String
    )

    companion object {
        fun start (context : Context){
            // Starts this screen with no extras; inside apply, this is the Intent.
            Intent(context,CompleteInfoForUser::class.java).apply {
                context.startActivity(this)
            }
        }
    }
}
