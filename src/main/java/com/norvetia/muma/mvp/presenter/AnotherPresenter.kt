/*
 * Turns each view request into a call on AnotherModel, hands the resulting observable to
 * dealObservable together with the view, and reports the outcome back through the view. Every
 * handler reads the response code with generalAnalysisResponse; on success it calls view?.success
 * with a numeric tag so the view can tell which request answered. The tags are fixed per method
 * except in getAdvertisingList, where the caller picks the tag. Most handlers ignore failures;
 * only insertInvitationCode and insertDevice forward the response message through view?.error
 * under the same tag.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.BasePresenter
import com.norvetia.muma.extension.dealObservable
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.model.AnotherModel

class AnotherPresenter: BasePresenter<AnotherContract.View>(), AnotherContract.Presenter {

    /**
     * Created on first use, so a presenter that never issues a request never builds the model; all
     * methods share this one instance.
     */
    private val anotherModel by lazy { AnotherModel() }

    /**
     * The caller supplies resultTag, so separate calls with different groups can be told apart
     * when each result reaches view?.success.
     */
    override fun getAdvertisingList(groups: Int, resultTag: Int) {
        dealObservable(anotherModel.getAdvertisingList(groups),view,{
            // Because view is read with a safe call, a result that arrives after the view has
            // become null is dropped without an error.
            it.code.generalAnalysisResponse(view,success = { view?.success(resultTag, it.data) }, failure = {  })
        })
    }

    override fun uploadFileByUser(file: String) {
        dealObservable(anotherModel.uploadFileByUser(file),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10302, it.data) }, failure = {  })
        })

    }

    override fun uploadFilesByUser(files: List<String>) {
        dealObservable(anotherModel.uploadFilesByUser(files),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10303, it.data) }, failure = {  })
        })
    }

    override fun encryptByDES(pwd: String) {
        dealObservable(anotherModel.encryptByDES(pwd),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10304, it.data) }, failure = {  })
        })
    }

    override fun getMsgType(userId: Int) {
        dealObservable(anotherModel.getMsgType(userId),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10305, it.data) }, failure = {  })
        })
    }

    override fun getMsgListByPage(pageNum: Int, pageSize: Int, userId: Int, type: Int) {
        dealObservable(anotherModel.getMsgListByPage(pageNum,pageSize,userId,type),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10306, it.data) }, failure = {  })
        })
    }

    override fun insertSourcePoint(platfrom: String, userId: String, mobile: String, appVersion: String) {
        dealObservable(anotherModel.insertSourcePoint(platfrom,userId,mobile,appVersion),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10307, it.data) }, failure = {  })
        })
    }

    override fun reportTalk(targetId: Int, targetType: Int, reportUserId: Int, reportedUserId: Int, content: String) {
        dealObservable(anotherModel.reportTalk(targetId,targetType,reportUserId,reportedUserId,content),view,{
            // Here the whole response object, not its data field, is passed to the view; the same
            // holds for tags 10309, 10311, 10313, 10314 and 10315.
            it.code.generalAnalysisResponse(view,success = { view?.success(10308, it) }, failure = {  })
        })
    }

    override fun insertInvitationCode(userId: String, referrerNo: String) {
        // On failure the server's message is passed to view?.error under tag 10309, so the view
        // can show why the request failed.
        dealObservable(anotherModel.insertInvitationCode(userId,referrerNo),view,{ data ->
            data.code.generalAnalysisResponse(view,success = { view?.success(10309, data) }, failure = {  view?.error(10309,data.message)  })
        })
    }

    override fun getInvitationCode(userId: Int) {
        dealObservable(anotherModel.getInvitationCode(userId),view,{
            // The view always receives a String: an empty one when the response has no data,
            // otherwise referrerNo converted with toString.
            it.code.generalAnalysisResponse(view,success = { if(it.data==null){view?.success(10310,"")}else{view?.success(10310,it.data?.referrerNo.toString())} }, failure = {  })
        })
    }

    override fun insertBlankList(userId: Int, blockUserId: Int) {
        dealObservable(anotherModel.insertBlankList(userId,blockUserId),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10311, it) }, failure = {  })
        })
    }

    override fun getBlankList(userId: Int, pageNum: Int, pageSize: Int) {
        dealObservable(anotherModel.getBlankList(userId,pageNum,pageSize),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10312, it.data) }, failure = {  })
        })
    }

    override fun deleteBlankList(userId: Int, blockUserId: Int) {
        dealObservable(anotherModel.deleteBlankList(userId,blockUserId),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10313, it) }, failure = {  })
        })
    }

    override fun insertUserMsg(userId: Int, registrationId: String) {
        dealObservable(anotherModel.insertUserMsg(userId,registrationId),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10314, it) }, failure = {  })
        })
    }

    override fun updateCompleteByUserId(userId: Int, complete: Int) {
        dealObservable(anotherModel.updateCompleteByUserId(userId,complete),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10315, it) }, failure = {  })
        })
    }

    override fun checkUpdate(code: String, platForm: Int) {
        dealObservable(anotherModel.checkUpdate(code,platForm),view,{
            it.code.generalAnalysisResponse(view,success = { view?.success(10318, it.data) }, failure = {  })
        })
    }

    override fun insertDevice(userId: Int, deviceName: String, appNames: String) {
        // As in insertInvitationCode, failures reach the view: result.message goes to view?.error
        // with tag 10319, while success passes only result.data.
        dealObservable(anotherModel.insertDevice(userId,deviceName,appNames),view,{ result ->
            result.code.generalAnalysisResponse(view,success = { view?.success(10319, result.data) }, failure = {view?.error(10319,result.message)  })
        })
    }
}
