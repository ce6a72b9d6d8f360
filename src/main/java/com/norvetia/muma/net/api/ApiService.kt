/*
 * Declares the shared account, messaging, user-tag, blacklist and upload endpoints for Retrofit,
 * each under the /divine path prefix. Each method maps to one HTTP call whose decoded response
 * comes back in an RxJava Observable of a wrapper type, and the request is made when that
 * Observable is subscribed. GET calls send their arguments as query parameters. POST calls send a
 * RequestBody, a UserTags object or an Any value as the body; typed objects and Any values must be
 * something the configured converter can serialize. uploadFileByUser is the only multipart call.
 */
package com.norvetia.muma.net.api

import com.norvetia.muma.data.entity.UserTags
import com.norvetia.muma.mvp.model.AdvertisingWrapper
import com.norvetia.muma.mvp.model.AugursDetailWrapper
import com.norvetia.muma.mvp.model.AugursProductWrapper
import com.norvetia.muma.mvp.model.AugursWrapper
import com.norvetia.muma.mvp.model.BlankListWrapper
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.InvitationCodeWrapper
import com.norvetia.muma.mvp.model.LoginResponseWrapper
import com.norvetia.muma.mvp.model.MsgListWrapper
import com.norvetia.muma.mvp.model.MsgTypeWrapper
import com.norvetia.muma.mvp.model.SelectLabelWrapper
import com.norvetia.muma.mvp.model.UpdateWrapper
import com.norvetia.muma.mvp.model.UploadFilesWrapper
import com.norvetia.muma.mvp.model.UserInfoWrapper
import com.norvetia.muma.mvp.model.UserLabelWrapper
import com.norvetia.muma.mvp.model.UserSimpleInfoWrapper

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * @description：通用模块接口请求Service
 */
interface ApiService {

    /**
     * Both arguments go into the query string. A Kotlin caller that omits platForm sends
     * platForm=2, while a caller passing another value overrides it.
     */
    @GET("/divine/switchs/sysCodeSwitch")
    fun checkUpdate(@Query("code") code: String, @Query("platForm") platForm: Int = 2): Observable<UpdateWrapper>

    /**
     * 获取验证码
     */
    @POST("/divine/msg/msgCode")
    fun getSecurityCode(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 手机账号登录
     */
    @POST("/divine/users/userLoginByMobile")
    fun userLoginByMobile(@Body body: RequestBody): Observable<LoginResponseWrapper>

    /**
     * 首次修改密码
     */
    @POST("/divine/users/userFirstSetPassword")
    fun userFirstSetPassword(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 忘记密码重置密码
     */
    @POST("/divine/users/forgetPassword")
    fun forgetAndUpdateNewPwd(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 用户登出
     */
    @POST("/divine/msg/unBindUserMsg")
    fun logout(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 获取标签
     */
    @POST("/divine/tags/getTagsLists")
    fun getTagsLists(@Body body: RequestBody): Observable<SelectLabelWrapper>

    /**
     * 用户标签请求
     */
    @POST("/divine/usertags/getUserTags")
    fun getUserTags(@Body body: RequestBody): Observable<UserLabelWrapper>

    /**
     * 用户标签保存
     */
    @POST("/divine/usertags/saveUserTags")
    fun saveUserTags(@Body userTags: UserTags): Observable<GeneralWrapper>

    /**
     * 用户标签状态更新
     */
    @POST("/divine/usertags/updateStatusByBatch")
    fun updateStatusByBatch(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 完善用户资料
     */
    @POST("/divine/users/updateCompleteByUserId")
    fun completeInfo(@Body completeInfo: RequestBody): Observable<GeneralWrapper>

    /**
     * This posts to the same path as completeInfo, with the same body and result types. A request
     * built for one of these methods behaves identically through the other.
     */
    @POST("/divine/users/updateCompleteByUserId")
    fun updateCompleteByUserId(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 获取用户信息
     */
    @POST("/divine/users/getUserInfo")
    fun getUserInfo(): Observable<UserInfoWrapper>

    /**
     * 用户保存设备号
     */
    @POST("/divine/points/insertDevicePoint")
    fun insertDevice(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 用户修改手机号
     */
    @POST("/divine/users/userModifyMobile")
    fun userModifyMobile(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     *  用户 修改密码
     */
    @POST("/divine/users/userModifyPassword")
    fun userModifyPassword(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     *  用户信息修改
     */
    @POST("/divine/users/userModifyInfo")
    fun userModifyInfo(@Body info: Any): Observable<GeneralWrapper>

    /**
     *  用户上传文件
     */
    @Multipart
    @POST("/divine/files/uploadFileByUser")
    fun uploadFileByUser(@Part file: MultipartBody.Part): Observable<GeneralWrapper>

    /**
     * 切换卜者在线状态
     */
    @POST("/divine/augur/augurOnlineById")
    fun changeOnlineStatus(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * DES加密
     */
    @POST("/divine/users/encryptByDES")
    fun encryptByDES(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 根据类型查询消息接口
     */
    @GET("/divine/msg/getMsgListByPage")
    fun getMsgListByPage(@Query("pageNum") pageNum: Int,
                         @Query("pageSize") pageSize: Int,
                         @Query("userId") userId: Int,
                         @Query("type") type: Int): Observable<MsgListWrapper>

    /**
     * 用户设置
     */
    @GET("/divine/msg/getMsgTypes")
    fun getMsgType(@Query("userId") userId: Int): Observable<MsgTypeWrapper>

    /**
     * cid 推送
     */
    @POST("/divine/msg/insertUserMsg")
    fun insertUserMsg(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 新增邀请码被获取接口
     */
    @POST("/divine/points/insertSourctPoint")
    fun insertSourcePoint(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 广告列表
     */
    @GET("/divine/advertising/getAdvertisingList")
    fun getAdvertisingList(@Query("groups") groups: Int): Observable<AdvertisingWrapper>

    /**
     * 用户简要信息
     */
    @GET("/divine/users/getUserSimple")
    fun getUserSimple(@Query("userId") userId: Int): Observable<UserSimpleInfoWrapper>

    /**
     * 获取卜者列表
     */
    @POST("/divine/augur/getAugurs")
    fun getAugursList(@Body body: RequestBody): Observable<AugursWrapper>

    /**
     * 获取卜者详情
     */
    @GET("/divine/augur/getAugurById")
    fun getAugursDetail(@Query("userId") userId: Int): Observable<AugursDetailWrapper>

    /**
     * 获取卜者商品
     */
    @GET("/divine/augur/getAugurProduct")
    fun getAugursProduct(@Query("userId") userId: Int): Observable<AugursProductWrapper>

    /**
     * 获取卜者黑名单列表
     */
    @POST("/divine/block/getBlankList")
    fun getBlankList(@Body body: RequestBody): Observable<BlankListWrapper>

    /**
     * 移除黑名单
     */
    @POST("/divine/block/delete")
    fun deleteBlankList(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 加入黑名单
     */
    @POST("/divine/block/insert")
    fun insertBlankList(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 获取邀请码
     */
    @GET("/divine/reffer/getRefferrerInfo")
    fun getInvitationCode(@Query("userId") userId: Int): Observable<InvitationCodeWrapper>

    /**
     * The invitation-code fields are wholly up to the caller's RequestBody; this declaration
     * imposes no layout. The result is only the general outcome wrapper, so reading the code back
     * needs getInvitationCode.
     */
    @POST("/divine/reffer/insertRefferrer")
    fun insertInvitationCode(@Body body: RequestBody): Observable<GeneralWrapper>

    @POST("/divine/files/uploadFilesByUser")
    fun uploadFilesByUser(@Body body: RequestBody): Observable<UploadFilesWrapper>

    /**
     * The report contents travel in the caller-built body. Only a general result wrapper comes
     * back.
     */
    @POST("/divine/talk/reportTalk")
    fun reportTalk(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * As with userModifyInfo, the Any parameter is serialized by the converter Retrofit is
     * configured with, so the passed object's properties define the posted fields.
     */
    @POST("/divine/sug/addSug")
    fun addFeedback(@Body feedback: Any): Observable<GeneralWrapper>
}
