/*
 * AnotherModel turns each request into a Retrofit call on RetrofitManager.service and passes every
 * returned Observable through dealComposeToMain. Most POST-style methods put their arguments in a
 * map, serialize it with a new Gson instance, and send it as an application/json RequestBody. The
 * two upload methods build multipart bodies instead, passing files through
 * BitmapUtils.compressImage first. The class keeps no state, so calls are independent and need no
 * particular order.
 */
package com.norvetia.muma.mvp.model

import com.google.gson.Gson
import com.norvetia.muma.extension.dealComposeToMain
import com.norvetia.muma.net.RetrofitManager
import com.norvetia.muma.utils.BitmapUtils
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AnotherModel {

    /**
     * 广告轮播图接口
     */
    fun getAdvertisingList(groups: Int): Observable<AdvertisingWrapper> = RetrofitManager.service
            .getAdvertisingList(groups)
            .dealComposeToMain()


    /**
     * 上传文件接口，音视频文件原样上传，其余文件先压缩
     * @param path 文件路径地址
     */
    fun uploadFileByUser(path: String): Observable<GeneralWrapper> {

        // The test is a substring match, not an extension check. A path like "clip.mp4.jpg" is
        // sent uncompressed, while "SONG.WAV" fails the case-sensitive match and goes through
        // compressImage.
        val file = if (path.contains(".wav") || path.contains(".mp4")) {
            File(path)
        } else {
            // compressImage returns a path, and the upload uses that file rather than the
            // original, so the name sent is the compressed file's name.
            val compressedPath = BitmapUtils.compressImage(path)
            File(compressedPath)
        }

        val fileBody = RequestBody.create(MediaType.parse("application/otcet-steam"), file)
        // The file goes in a single part under form field "file", named after the File actually
        // being sent.
        val body = MultipartBody.Part.createFormData("file", file.name, fileBody)

        return RetrofitManager.service
                .uploadFileByUser(body)
                .dealComposeToMain()
    }

    /**
     * 多文件上传，每个文件先压缩
     */
    fun uploadFilesByUser(paths: List<String>): Observable<UploadFilesWrapper> {

        // Unlike uploadFileByUser, every path here is compressed, with no exception for .wav or
        // .mp4.
        val files = ArrayList<File>()

        paths.forEach {
            val file = File(BitmapUtils.compressImage(it))
            files.add(file)
        }

        // FORM type produces multipart/form-data. Each file becomes its own repeated "files" part,
        // so three paths give three parts with the same field name. With an empty list no part is
        // added, and OkHttp's build() throws IllegalStateException before any request is made.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)

        files.forEach {
            body.addFormDataPart("files", it.name, RequestBody.create(MediaType.parse("application/otcet-steam"), it))
        }

        return RetrofitManager.service
                .uploadFilesByUser(body.build())
                .dealComposeToMain()
    }

    /**
     * 密码加密
     */
    fun encryptByDES(pwd: String): Observable<GeneralWrapper> {
        // The plain password is sent as {"password": pwd}, and the reply arrives as a
        // GeneralWrapper.
        val json = Gson().toJson(mapOf("password" to pwd))
        return RetrofitManager.service
                .encryptByDES(RequestBody.create(MediaType.parse("application/json"), json))
                .dealComposeToMain()
    }

    /**
     * 获取消息类型
     */
    fun getMsgType(userId: Int): Observable<MsgTypeWrapper> = RetrofitManager.service
            .getMsgType(userId)
            .dealComposeToMain()

    /**
     * 获取消息列表
     */
    fun getMsgListByPage(pageNum: Int, pageSize: Int, userId: Int, type: Int): Observable<MsgListWrapper> =
            RetrofitManager.service
                    .getMsgListByPage(pageNum, pageSize, userId, type)
                    .dealComposeToMain()

    /**
     * 插入访问来源
     */
    fun insertSourcePoint(platfrom: String, userId: String, mobile: String, appVersion: String): Observable<GeneralWrapper> {
        // JSON keys are taken verbatim from these map literals, so the body carries "platfrom"
        // exactly as spelled here. All four values are serialized as JSON strings.
        val json = Gson().toJson(mapOf("platfrom" to platfrom, "userId" to userId, "mobile" to mobile, "appVersion" to appVersion))
        return RetrofitManager.service
                .insertSourcePoint(RequestBody.create(MediaType.parse("application/json"), json))
                .dealComposeToMain()
    }

    /**
     * 举报
     */
    fun reportTalk(targetId: Int, targetType: Int, reportUserId: Int, reportedUserId: Int, content: String): Observable<GeneralWrapper> {
        // Gson writes the Int arguments as JSON numbers and content as a string. For example,
        // targetId 5 becomes "targetId":5.
        val json = Gson().toJson(mapOf("targetId" to targetId, "targetType" to targetType,
                "reportUserId" to reportUserId, "reportedUserId" to reportedUserId, "content" to content))

        return RetrofitManager.service.reportTalk(RequestBody.create(MediaType.parse("application/json"), json)).dealComposeToMain()
    }

    /**
     * 绑定邀请码
     */
    fun insertInvitationCode(userId: String, referrerNo: String): Observable<GeneralWrapper> {
        val json = Gson().toJson(mapOf("userId" to userId, "referrerNo" to referrerNo))
        return RetrofitManager.service
                .insertInvitationCode(RequestBody.create(MediaType.parse("application/json"), json))
                .dealComposeToMain()
    }

    /**
     * 获取邀请码
     */
    fun getInvitationCode(userId: Int): Observable<InvitationCodeWrapper> =
            RetrofitManager.service
                    .getInvitationCode(userId)
                    .dealComposeToMain()

    /**
     * 拉黑
     */
    fun insertBlankList(userId: Int, blockUserId: Int): Observable<GeneralWrapper> {
        val json = Gson().toJson(mapOf("userId" to userId, "blockUserId" to blockUserId))
        return RetrofitManager.service
                .insertBlankList(RequestBody.create(MediaType.parse("application/json"), json))
                .dealComposeToMain()
    }

    /**
     * 拉黑用户列表
     */
    fun getBlankList(userId: Int, pageNum: Int, pageSize: Int): Observable<BlankListWrapper> {
        // Paging for the block list travels inside the JSON body, whereas getMsgListByPage passes
        // pageNum and pageSize as call arguments.
        val json = Gson().toJson(mapOf("userId" to userId, "pageNum" to pageNum, "pageSize" to pageSize))
        return RetrofitManager.service
                .getBlankList(RequestBody.create(MediaType.parse("application/json"), json))
                .dealComposeToMain()
    }

    /**
     * 取消拉黑
     */
    fun deleteBlankList(userId: Int, blockUserId: Int): Observable<GeneralWrapper> {
        // The body has the same shape as insertBlankList; only the service method called differs.
        val json = Gson().toJson(mapOf("userId" to userId, "blockUserId" to blockUserId))
        return RetrofitManager.service
                .deleteBlankList(RequestBody.create(MediaType.parse("application/json"), json))
                .dealComposeToMain()
    }

    /**
     * 绑定推送注册ID
     */
    fun insertUserMsg(userId: Int, registrationId: String): Observable<GeneralWrapper> {
        val json = Gson().toJson(mapOf("userId" to userId, "registrationId" to registrationId))
        return RetrofitManager.service
                .insertUserMsg(RequestBody.create(MediaType.parse("application/json"), json))
                .dealComposeToMain()
    }

    /**
     * 修改用户完成状态
     */
    fun updateCompleteByUserId(userId: Int, complete: Int): Observable<GeneralWrapper> {
        val json = Gson().toJson(mapOf("userId" to userId, "complete" to complete))
        return RetrofitManager.service
                .updateCompleteByUserId(RequestBody.create(MediaType.parse("application/json"), json))
                .dealComposeToMain()
    }

    /**
     * 检查更新接口
     */
    fun checkUpdate(code: String, platForm: Int = 2): Observable<UpdateWrapper> {
        // When callers omit platForm, the default of 2 is sent along with code.
        return RetrofitManager.service
                .checkUpdate(code, platForm)
                .dealComposeToMain()
    }

    /**
     * 插入设备信息
     */
    fun insertDevice(userId: Int, deviceName: String, appNames: String): Observable<GeneralWrapper> {
        // The nested map serializes to {"device":{"userId":…,"deviceName":…},"appNames":…}.
        // appNames stays a single string, not a JSON array.
        val json = Gson().toJson(mapOf("device" to mapOf("userId" to userId, "deviceName" to deviceName), "appNames" to appNames))

        return RetrofitManager.service
                .insertDevice(RequestBody.create(MediaType.parse("application/json"), json))
                .dealComposeToMain()
    }
}
