/*
 * Defines the MVP contract for account operations: login, verification codes, profile and password
 * changes, tags, feedback, logout and online status. The View adds nothing to IBaseView, and the
 * Presenter binds to it through IPresenter. The companion object holds integer codes from 10001 to
 * 10019.
 */
package com.norvetia.muma.mvp.contract

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.base.IPresenter
import com.norvetia.muma.data.entity.UserTags

interface UserContract {
    interface View : IBaseView {

    }

    /**
     * Every method returns Unit, so results cannot come back as return values.
     */
    interface Presenter : IPresenter<View>{
        /**
         * msg and password default to empty strings, so a caller may pass just one of them. A
         * Kotlin override inherits these defaults and cannot declare its own.
         */
        fun userLoginByMobile(loginType: Int,mobile: String, msg: String="" ,password: String="")  //登录
        fun getSecurityCode(mobile:String,msgType:String)
        /**
         * info is typed Any, as is feedback in addFeedback, so the compiler limits the argument
         * only to being non-null.
         */
        fun userModifyInfo(info:Any)
        fun getTagsLists(profession:String)
        fun saveUserTags(userTags: UserTags)
        fun deleteUserTags(userId:Int,ids:List<Int>)
        fun getUserTags(userId:Int)
        fun getUserInfo()
        fun userFirstSetPassword(pwd:String)
        fun userModifyPassword(password:String,oldPassword:String)
        fun addFeedback(feedback: Any)
        fun getUserSimple(userId: Int)
        fun userModifyMobile(oldMobile:String,newMobile:String, msg:String)
        fun forgetAndUpdatePwd(mobile: String, verifyCode: String,newPwd: String)
        fun completeInfo(userId: Int)
        fun logout(userId:Int,registrationId: String)
        fun changeOnlineStatus(userId: Int,online: Int)
    }

    /**
     * The codes are unique but not declared in numeric order, and 10013 and 10014 are not used.
     * Check the whole block before picking a new value.
     */
    companion object {
        //获取验证码
        const val TYPE_GET_SECURITY_CODE = 10002

        //手机登陆
        const val TYPE_USER_LOGIN_BY_MOBILE = 10001

        //修改用户信息
        const val TYPE_USER_MODIFY_INFO        = 10003

        //获取标签列表
        const val TYPE_GET_TAGS_LISTS        = 10004

        //保存用户标签
        const val TYPE_SAVE_USERS_TAGS        = 10006

        //删除用户标签
        const val TYPE_DELETE_USERS_TAGS        = 10007

        //获取用户标签
        const val TYPE_GET_USERS_TAGS  = 10005

        //获取用户信息
        const val TYPE_GET_USER_INFO        = 10009

        //获取用户简单的信息
        const val TYPE_GET_USER_SIMPLE        = 10008  //获取其他用户信息

        //第一次设置密码
        const val TYPE_SET_FIRST_PASSWORD        = 10010

        //设置密码
        const val TYPE_SET_USER_MODIFY_PASSWORD        = 10011
        //设置手机号码

        const val TYPE_SET_USER_MODIFY_MOBILE        = 10012
        //忘记密码
        const val TYPE_FORGET_AND_UPDATE_PWD= 10016

        //完善资料
        const val TYPE_COMPLETE_INFO= 10017
        //添加建议
        const val TYPE_ADD_FEEDBACK= 10015

        //退出
        const val TYPE_LOGOUT= 10018

        //更改在线状态
        const val TYPE_CHANGE_ONLINE= 10019
    }
}
