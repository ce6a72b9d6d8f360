/*
 * Declares the MVP contract for assorted account-side requests. The presenter lists calls for
 * advertising, DES encryption, file uploads, messages, reports, invitation codes, block lists,
 * device and update info, while the view adds nothing to IBaseView. The companion constants 10301
 * to 10319 are distinct integer tags for these requests, in the 103xx block, so they do not
 * overlap the 104xx tags of AugursContract.
 */
package com.norvetia.muma.mvp.contract

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.base.IPresenter

interface AnotherContract {

    interface View : IBaseView {
    }
    /**
     * getAdvertisingList is the only call here that takes its result tag from the caller, which
     * fits three advertising constants (10301, 10316 and 10317) sharing one method. checkUpdate's
     * platForm default of 2 is declared on the interface, and Kotlin does not let implementations
     * redeclare it.
     */
    interface Presenter : IPresenter<View> {
        //广告列表
        fun getAdvertisingList(groups: Int, resultTag: Int)
        //加密
        fun encryptByDES(pwd: String)
        //文件上传
        fun uploadFileByUser(file: String)
        //文件上传
        fun uploadFilesByUser(file: List<String>)
        //获取消息列表
        fun getMsgListByPage(pageNum: Int, pageSize: Int, userId: Int, type: Int)
        //获取消息菜单
        fun getMsgType(userId: Int)
        //插入消息点击查看点
        fun insertSourcePoint(platfrom: String, userId: String, mobile: String, appVersion: String)
        /**
         * 举报交谈
         */
        fun reportTalk(targetId: Int, targetType: Int, reportUserId: Int, reportedUserId: Int, content: String
        )
        //插入邀请码
        fun insertInvitationCode(userId: String, referrerNo: String)

        /**
         * 获取邀请码
         */
        fun getInvitationCode(userId: Int)

        /**
         * 获取黑名单列表
         */
        fun getBlankList(userId: Int, pageNum: Int, pageSize: Int)

        /**
         * 新增黑名单
         */
        fun insertBlankList(userId: Int, blockUserId: Int)

        /**
         * 删除黑名单
         */
        fun deleteBlankList(userId: Int, blockUserId: Int)

        /**
         * 新增极光消息关系
         */
        fun insertUserMsg(userId: Int, registrationId: String)

        /**
         * 完善基本信息
         */
        fun updateCompleteByUserId(userId: Int, complete: Int)

        /**
         * 检查更新
         */
        fun checkUpdate(code: String, platForm: Int = 2)

        /**
         * 插入客户端信息
         */
        fun insertDevice(userId: Int, deviceName: String, appNames: String)
    }

    /**
     * Values are const, so they are inlined into each caller at compile time; renumbering one
     * means recompiling the code that uses it.
     */
    companion object {
        //获取广告
        const val TYPE_GET_ADVERTISING = 10301
        //图片上传
        const val TYPE_UPLOAD_File_BY_USER = 10302
        //图片组上传
        const val TYPE_UPLOAD_FILES_BY_USER = 10303
        //加密
        const val TYPE_ENCRYPT_BY_DES = 10304
        //消息菜单
        const val TYPE_MSG_TYPE = 10305
        //消息列表
        const val TYPE_MSG_LIST_BY_PAGE = 10306
        //插入查看点
        const val TYPE_MSG_INSERT_SOURCE_POINT = 10307
        //举报交谈
        const val TYPE_REPORT_TALK = 10308
        //插入邀请码
        const val TYPE_INSERT_INVITATION_CODE = 10309
        //获取邀请码
        const val TYPE_GET_INVITATION_CODE = 10310
        //新增黑名单
        const val TYPE_INSERT_BLANK_LIST = 10311
        //获取黑名单
        const val TYPE_GET_BLANK_LIST = 10312
        //删除黑名单
        const val TYPE_DELETE_BLANK_LIST = 10313
        //注册成功后插入极光id
        const val TYPE_INSERT_USER_MSG = 10314
        //完善基础信息
        const val TYPE_UPDATE_COMPLETE = 10315
        //获取首页广告栏数据
        const val TYPE_GET_ADVERTISING_MAIN_BANNER = 10316
        //获取首页广告栏数据
        const val TYPE_GET_ADVERTISING_MAIN = 10317
        //检查更新
        const val TYPE_CHECK_UPDATE = 10318
        //插入客户端信息
        const val TYPE_INSERT_DEVICE = 10319
    }
}
