/*
 * Builds each user-account request and returns it as an Observable taken from
 * RetrofitManager.service. Most methods put their arguments into a map, serialize it with Gson
 * into a JSON object, wrap that in an application/json RequestBody, and pass it to the matching
 * service call. A few pass an object or id straight through instead. Every returned stream has
 * dealComposeToMain applied before the caller gets it. The class keeps no fields, so its methods
 * share no state and can be called in any order.
 */
package com.norvetia.muma.mvp.model

import com.google.gson.Gson
import com.norvetia.muma.data.entity.UserTags
import com.norvetia.muma.extension.dealComposeToMain
import com.norvetia.muma.net.RetrofitManager
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

class UserModel {

    /**
     * msg and password default to empty strings, and all four keys are always written. A call with
     * only loginType and mobile still sends msg and password as empty values.
     */
    fun userLoginByMobile(loginType : Int, mobile : String, msg : String = "", password: String = "") : Observable<LoginResponseWrapper> {
        val mediaType = MediaType.parse("application/json")
        // mapOf keeps insertion order, so the JSON keys come out in the order they are listed
        // here.
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf(
                "loginType" to loginType,
                "mobile" to mobile,
                "msg" to msg,
                "password" to password)
        ))
        return RetrofitManager.service.userLoginByMobile(requestBody).dealComposeToMain()
    }

    /**
     * msgType is sent as given, with no check against allowed values.
     */
    fun getSecurityCode(mobile: String, msgType: String) : Observable<GeneralWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf(
                "mobile" to mobile,
                "msgType" to msgType)
        ))
        return RetrofitManager.service.getSecurityCode(requestBody).dealComposeToMain()
    }

    /**
     * info goes to userModifyInfo unchanged rather than being wrapped in a JSON RequestBody like
     * most calls here, so its serialization is left to the service call.
     */
    fun userModelInfo(info : Any): Observable<GeneralWrapper> {
        return RetrofitManager.service.userModifyInfo(info).dealComposeToMain()
    }

    fun getTagsLists(profession: String) : Observable<SelectLabelWrapper> {
        val mediaType = MediaType.parse("application/json")
        // A single-key map yields a body such as {"profession":"x"}.
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf("profession" to profession)))
        return RetrofitManager.service.getTagsLists(requestBody).dealComposeToMain()
    }

    fun getUserTags(userId: Int) : Observable<UserLabelWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf("userId" to userId)))
        return RetrofitManager.service.getUserTags(requestBody).dealComposeToMain()
    }

    /**
     * ids is written as a JSON array, so an empty list is sent as [] rather than being skipped.
     * The request goes to updateStatusByBatch.
     */
    fun deleteUserTags(userId: Int, ids: List<Int>) : Observable<GeneralWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf(
                "userId" to userId,
                "ids" to ids)
        ))
        return RetrofitManager.service.updateStatusByBatch(requestBody).dealComposeToMain()
    }

    /**
     * userTags is handed over as an object, not a prebuilt RequestBody.
     */
    fun saveUserTags(userTags: UserTags) : Observable<GeneralWrapper> {
        return RetrofitManager.service.saveUserTags(userTags).dealComposeToMain()
    }

    /**
     * userId is passed directly as a service argument rather than inside a JSON body.
     */
    fun getUserSimple(userId: Int) : Observable<UserSimpleInfoWrapper> {
        return RetrofitManager.service.getUserSimple(userId).dealComposeToMain()
    }

    /**
     * online is sent as an Int, the same way as userId.
     */
    fun changeOnlineStatus(userId: Int, online: Int) : Observable<GeneralWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf(
                "userId" to userId,
                "online" to online)
        ))
        return RetrofitManager.service.changeOnlineStatus(requestBody).dealComposeToMain()
    }

    /**
     * Takes no arguments, so which user is returned is not decided in this method.
     */
    fun getUserInfo() : Observable<UserInfoWrapper> {
        return RetrofitManager.service.getUserInfo().dealComposeToMain()
    }

    fun userFirstSetPassword(pwd :String) : Observable<GeneralWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf("password" to pwd)))
        return RetrofitManager.service.userFirstSetPassword(requestBody).dealComposeToMain()
    }

    /**
     * verifyCode is sent under the key msg, the same key userLoginByMobile uses, and newPwd under
     * password.
     */
    fun forgetAndUpdatePwd(mobile:String, verifyCode: String, newPwd: String) : Observable<GeneralWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf(
                "mobile" to mobile,
                "msg" to verifyCode,
                "password" to newPwd)
        ))
        return RetrofitManager.service.forgetAndUpdateNewPwd(requestBody).dealComposeToMain()
    }

    /**
     * The new value is sent as password and the current one as oldPassword; swapping the arguments
     * swaps the keys.
     */
    fun userModifyPassword(password: String, oldPassword: String) : Observable<GeneralWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf(
                "password" to password,
                "oldPassword" to oldPassword
        ))
        )
        return RetrofitManager.service.userModifyPassword(requestBody).dealComposeToMain()
    }

    fun userModifyMobile(oldMobile:String, newMobile: String, msg: String) : Observable<GeneralWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf(
                "oldMobile" to oldMobile,
                "newMobile" to newMobile,
                "msg" to msg
        ))
        )
        return RetrofitManager.service.userModifyMobile(requestBody).dealComposeToMain()
    }

    /**
     * feedback is passed through unchanged, like userModelInfo.
     */
    fun addFeedback(feedback: Any) : Observable<GeneralWrapper> {
        return RetrofitManager.service.addFeedback(feedback).dealComposeToMain()
    }

    /**
     * The complete flag is fixed at 1, so this method can only mark the info as complete.
     */
    fun completeInfo(userId: Int) : Observable<GeneralWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf(
                "userId" to userId,
                "complete" to 1
        ))
        )
        return RetrofitManager.service.completeInfo(requestBody).dealComposeToMain()
    }

    /**
     * Both the user id and the registrationId string go into the same JSON body.
     */
    fun logout(userId: Int, registrationId: String) : Observable<GeneralWrapper> {
        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(mapOf(
                "userId" to userId,
                "registrationId" to registrationId
        ))
        )
        return RetrofitManager.service.logout(requestBody).dealComposeToMain()
    }
}
