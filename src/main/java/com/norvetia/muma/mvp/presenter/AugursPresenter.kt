/*
 * Turns each view request into a call on one shared AugursModel, then passes the returned
 * observable, the current view and a result handler to dealObservable. Most methods pass a handler
 * object built with this presenter. The exceptions are cancelOrder, billReceive, createEvaluate
 * and clearUnreadCount, which pass a lambda that runs generalAnalysisResponse on the response code
 * and reports to the view through success or error, each tagged with a fixed numeric code. The
 * only state the presenter keeps is the model instance.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.BasePresenter
import com.norvetia.muma.extension.dealObservable
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.AugursModel

class AugursPresenter : BasePresenter<AugursContract.View>(), AugursContract.Presenter {

    /**
     * The model is created on the first request and then reused for every later call on this
     * presenter.
     */
    private val augursModel: AugursModel by lazy { AugursModel() }

    override fun getAugursList(pageNum: Int, pageSize: Int, sort: Int, tags: List<String>, types: List<Int>) {
        // Each empty filter list is replaced with null, so the model never receives an empty list.
        // For example, tags = [] and types = [2] reach the model as null and [2].
        dealObservable(
                augursModel.getAugursList(pageNum, pageSize, sort, if (tags.isNotEmpty()) tags else null, if (types.isNotEmpty()) types else null),
                view,
                AugursListCallback(this)
        )
    }

    override fun getAugursDetail(userId: Int) {
        dealObservable(augursModel.getAugursDetail(userId), view, AugursDetailCallback(this))
    }

    override fun getAugursProduct(userId: Int) {
        dealObservable(augursModel.getAugursProduct(userId), view, AugursProductCallback(this))
    }

    override fun getBillListByUser(pageNum: Int, orderStatus: Int, allType: Boolean) {
        dealObservable(augursModel.getBillListByUser(pageNum, orderStatus, allType), view, BillListByUserCallback(this))
    }

    override fun getBillListByAugur(pageNum: Int, orderStatus: Int, allType: Boolean) {
        dealObservable(augursModel.getBillListByAugur(pageNum, orderStatus, allType), view, BillListByAugurCallback(this))
    }

    override fun getBillDetail(orderId: Int) {
        dealObservable(augursModel.getBillDetail(orderId), view, BillDetailCallback(this))
    }

    override fun cancelOrder(orderId: Int) {
        // The view is reached through a safe call, so when the view is null at the time the
        // response is handled, neither success nor error is called.
        dealObservable(augursModel.cancelOrder(orderId), view) { result ->
            generalAnalysisResponse(result.code, view, { view?.success(10407, result.message) }, { view?.error(10408, result.message) })
        }
    }

    override fun finishCommunication(orderId: Int) {
        dealObservable(augursModel.finishCommunication(orderId), view, AugursPresenterFinishCommunication1(this))
    }

    override fun billReceive(orderId: Int) {
        // The success branch and the error branch both use 10411, so the view can tell the two
        // outcomes apart only by which of its methods is called.
        dealObservable(augursModel.billReceive(orderId), view) { result ->
            generalAnalysisResponse(result.code, view, { view?.success(10411, result.message) }, { view?.error(10411, result.message) })
        }
    }

    override fun getUserBillInfoUnread() {
        dealObservable(augursModel.getUserBillInfoUnread(), view, UserBillInfoUnreadCallback(this))
    }

    override fun getAugurBillInfoUnread() {
        dealObservable(augursModel.getAugurBillInfoUnread(), view, AugurBillInfoUnreadCallback(this))
    }

    override fun createEvaluate(evaluate: Any) {
        // Unlike the other lambdas, the success branch hands the whole response object to the view
        // rather than its message. When the code is not judged a success, nothing is reported to
        // the view.
        dealObservable(augursModel.createEvaluate(evaluate), view) {
            generalAnalysisResponse(it.code, view, { view?.success(10414, it) }, { })
        }
    }

    override fun getEvaluates(pageNum: Int, pageSize: Int, augurId: Int) {
        dealObservable(augursModel.getEvaluates(pageNum, pageSize, augurId), view, EvaluatesCallback(this))
    }

    override fun getEvaluatesInBill(pageNum: Int, pageSize: Int, targetId: Int) {
        dealObservable(augursModel.getEvaluatesInBill(pageNum, pageSize, targetId), view, EvaluatesInBillCallback(this))
    }

    override fun getWallet() {
        dealObservable(augursModel.getWallet(), view, WalletCallback(this))
    }

    override fun getWalletDetail(path: String, pageNum: Int, pageSize: Int) {
        dealObservable(augursModel.getWalletDetail(path, pageNum, pageSize), view, WalletDetailCallback(this))
    }

    override fun createExpense(account: String, realName: String, money: String) {
        dealObservable(augursModel.createExpense(account, realName, money), view, AugursPresenterCreateExpense1(this))
    }

    override fun getCoupons(pageNum: Int, pageSize: Int) {
        dealObservable(augursModel.getCoupons(pageNum, pageSize), view, CouponsCallback(this))
    }

    override fun createOrder(targetId: Int, targetType: Int, augurId: Int, bonusId: String) {
        dealObservable(augursModel.createOrder(targetId, targetType, augurId, bonusId), view, AugursPresenterCreateOrder1(this))

    }

    override fun createPayOrder(targetId: Int, payType: String, noPay: Boolean) {
        // The noPay flag picks both the model request and the handler object, so each path has its
        // own response handling.
        if (noPay)
            dealObservable(augursModel.createPayOrderNoPay(targetId, payType), view, AugursPresenterCreatePayOrder1(this))
        else
            dealObservable(augursModel.createPayOrder(targetId, payType), view, AugursPresenterCreatePayOrder2(this))
    }

    override fun getConsultFilter() {
        dealObservable(augursModel.getConsultFilter(), view, ConsultFilterCallback(this))
    }

    override fun getUserRole(userId: Int) {
        dealObservable(augursModel.getUserRole(userId), view, UserRoleCallback(this))
    }

    override fun getUnReadMsg(userId: Int) {
        dealObservable(augursModel.getMsgUnread(userId), view, UnReadMsgCallback(this))
    }

    override fun clearUnreadCount(userId: Int, msgType: Int) {
        // This lambda is passed in parentheses rather than as a trailing lambda, but it behaves
        // like the others, and it uses 10427 for both success and error.
        dealObservable(augursModel.clearUnreadCount(userId, msgType), view, { result ->
            generalAnalysisResponse(result.code, view, { view?.success(10427, result.message) }, { view?.error(10427, result.message) })
        })
    }

    override fun getCashTip(changeMoney: String, msgType: Int) {
        dealObservable(augursModel.getCashTip(changeMoney, msgType), view, CashTipCallback(this))
    }

    override fun createOrderReport(report: Any) {
        dealObservable(augursModel.createReport(report), view, AugursPresenterCreateOrderReport1(this))
    }

}
