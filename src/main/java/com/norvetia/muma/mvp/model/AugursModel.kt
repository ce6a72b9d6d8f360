/*
 * Wraps network calls for list, detail, bill, wallet, coupon, evaluation, report and unread-count
 * endpoints, returning each as an RxJava Observable of a wrapper type. A method either forwards
 * its arguments straight to RetrofitManager.service or RetrofitManager.billService, or first packs
 * them into a map that Gson serialises into an application/json RequestBody. Every Observable is
 * passed through dealComposeToMain before it is returned. The class has no fields, so calls share
 * no state here.
 */
package com.norvetia.muma.mvp.model

import com.google.gson.Gson
import com.norvetia.muma.extension.dealComposeToMain
import com.norvetia.muma.net.RetrofitManager
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

class AugursModel {
    /**
     * Only sort is optional in the body; pageNum, pageSize, tags and types are always put into the
     * map, with types under the key "majorTypes".
     */
    fun getAugursList(pageNum: Int, pageSize: Int,
                      sort: Int, tags: List<String>?,
                      types: List<Int>?): Observable<AugursWrapper> {
        // A sort of 0 leaves the "sort" key out of the map entirely; any other value, e.g. 2, is
        // sent as "sort": 2.
        val params = if (sort != 0) {
            mapOf(
                "pageNum" to pageNum,
                "pageSize" to pageSize,
                "sort" to sort,
                "tags" to tags,
                "majorTypes" to types
            )
        } else {
            mapOf(
                "pageNum" to pageNum,
                "pageSize" to pageSize,
                "tags" to tags,
                "majorTypes" to types
            )
        }

        // A new Gson instance serialises the map to a JSON object whose keys are the map's keys.
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(params))
        // Uses RetrofitManager.service, as do the detail and product calls; every method from
        // getBillListByUser on uses billService.
        return RetrofitManager.service.getAugursList(body).dealComposeToMain()
    }

    fun getAugursDetail(userId: Int): Observable<AugursDetailWrapper> {
        return RetrofitManager.service.getAugursDetail(userId).dealComposeToMain()
    }

    fun getAugursProduct(userId: Int): Observable<AugursProductWrapper> {
        return RetrofitManager.service.getAugursProduct(userId).dealComposeToMain()
    }

    /**
     * With allType true the overload without orderStatus is called, so orderStatus is ignored;
     * otherwise it is passed as a named argument.
     */
    fun getBillListByUser(pageNum: Int, orderStatus: Int, allType: Boolean = false): Observable<OrderListWrapper> {
        return if (allType) {
            RetrofitManager.billService.getBillListByUser(pageNum).dealComposeToMain()
        } else {
            RetrofitManager.billService.getBillListByUser(pageNum, orderStatus = orderStatus).dealComposeToMain()
        }
    }

    /**
     * Same branch as getBillListByUser, against billService.getBillListByAugur.
     */
    fun getBillListByAugur(pageNum: Int, orderStatus: Int, allType: Boolean = false): Observable<OrderListWrapper> {
        return if (allType) {
            RetrofitManager.billService.getBillListByAugur(pageNum).dealComposeToMain()
        } else {
            RetrofitManager.billService.getBillListByAugur(pageNum, orderStatus = orderStatus).dealComposeToMain()
        }
    }

    fun getBillDetail(orderId: Int): Observable<OrderDetailWrapper> {
        return RetrofitManager.billService.getBillDetail(orderId).dealComposeToMain()
    }

    fun cancelOrder(orderId: Int): Observable<GeneralWrapper> {
        // The id is nested under "order", so orderId 7 becomes {"order":{"id":7}}.
        val params = mapOf("order" to mapOf("id" to orderId))
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(params))
        return RetrofitManager.billService.cancelOrder(body).dealComposeToMain()
    }

    /**
     * Same body shape as cancelOrder, sent to finishCommunication.
     */
    fun finishCommunication(orderId: Int): Observable<GeneralWrapper> {
        val params = mapOf("order" to mapOf("id" to orderId))
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(params))
        return RetrofitManager.billService.finishCommunication(body).dealComposeToMain()
    }

    /**
     * Same body shape as cancelOrder, sent to billReceive.
     */
    fun billReceive(orderId: Int): Observable<GeneralWrapper> {
        val params = mapOf("order" to mapOf("id" to orderId))
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(params))
        return RetrofitManager.billService.billReceive(body).dealComposeToMain()
    }

    fun getUserBillInfoUnread(): Observable<UserUnReadWrapper> {
        return RetrofitManager.billService.getUserBillInfoUnread().dealComposeToMain()
    }

    fun getAugurBillInfoUnread(): Observable<AugurUnReadWrapper> {
        return RetrofitManager.billService.getAugurBillInfoUnread().dealComposeToMain()
    }

    /**
     * info goes to billService unchanged; no RequestBody is built here, unlike the JSON-body
     * methods.
     */
    fun createEvaluate(info: Any): Observable<GeneralWrapper> {
        return RetrofitManager.billService.createEvaluate(info).dealComposeToMain()
    }

    fun getEvaluates(pageNum: Int, pageSize: Int, augurId: Int): Observable<BillCommentWrapper> {
        return RetrofitManager.billService.getEvaluates(pageNum, pageSize, augurId).dealComposeToMain()
    }

    fun getEvaluatesInBill(pageNum: Int, pageSize: Int, targetId: Int): Observable<AugurBillCommentWrapper> {
        return RetrofitManager.billService.getEvaluatesInBill(pageNum, pageSize, targetId).dealComposeToMain()
    }

    fun getWallet(): Observable<WalletWrapper> {
        return RetrofitManager.billService.getWallet().dealComposeToMain()
    }

    /**
     * path is forwarded unchanged with the paging values, so the caller's string decides what that
     * call receives.
     */
    fun getWalletDetail(path: String, pageNum: Int, pageSize: Int): Observable<WalletDetailWrapper> {
        return RetrofitManager.billService.getWalletDetail(path, pageNum, pageSize).dealComposeToMain()
    }

    fun getCoupons(pageNum: Int, pageSize: Int): Observable<CouponWrapper> {
        return RetrofitManager.billService.getCoupons(pageNum, pageSize).dealComposeToMain()
    }

    fun createExpense(account: String, realName: String, money: String): Observable<GeneralWrapper> {
        // All four values are strings, including accountType, which is fixed at "2" for every
        // call.
        val info = mapOf("account" to account, "realName" to realName, "money" to money, "accountType" to "2")
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(info))
        return RetrofitManager.billService.createExpense(body).dealComposeToMain()
    }

    fun createOrder(targetId: Int, targetType: Int, augurId: Int, bonusId: String = ""): Observable<OrderWrapper> {
        // The default empty bonusId omits the "bonusId" key; e.g. bonusId "15" adds "bonusId":"15"
        // beside targetId, targetType and augurId inside "order".
        val info = if (bonusId.isNotEmpty()) {
            mapOf("order" to mapOf("targetId" to targetId, "targetType" to targetType, "augurId" to augurId, "bonusId" to bonusId))
        } else {
            mapOf("order" to mapOf("targetId" to targetId, "targetType" to targetType, "augurId" to augurId))
        }

        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(info))
        return RetrofitManager.billService.createOrder(body).dealComposeToMain()
    }

    /**
     * Unlike the order calls, targetId and payType sit at the top level, not under "order", and
     * payType is sent as a string.
     */
    fun createPayOrder(targetId: Int, payType: String = "2"): Observable<PayOrderWrapper> {
        val info = mapOf("targetId" to targetId, "payType" to payType)

        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(info))
        return RetrofitManager.billService.createPayOrder(body).dealComposeToMain()
    }

    /**
     * Sends the same body as createPayOrder but to createPayOrderNoPay, and its result is a
     * GeneralWrapper rather than a PayOrderWrapper.
     */
    fun createPayOrderNoPay(targetId: Int, payType: String = "2"): Observable<GeneralWrapper> {
        val info = mapOf("targetId" to targetId, "payType" to payType)

        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(info))
        return RetrofitManager.billService.createPayOrderNoPay(body).dealComposeToMain()
    }

    fun getConsultFilter(): Observable<ConsultFilterWrapper> {
        return RetrofitManager.billService.getConsultFilter().dealComposeToMain()
    }

    fun getUserRole(userId: Int): Observable<UserRoleWrapper> {
        return RetrofitManager.billService.getUserRole(userId).dealComposeToMain()
    }

    fun getMsgUnread(userId: Int): Observable<MsgUnreadWrapper> {
        return RetrofitManager.billService.getMsgUnread(userId).dealComposeToMain()
    }

    fun clearUnreadCount(userId: Int, msgType: Int): Observable<GeneralWrapper> {
        return RetrofitManager.billService.clearUnreadCount(userId, msgType).dealComposeToMain()
    }

    /**
     * changeMoney is forwarded as a String, not converted to a number, together with payType.
     */
    fun getCashTip(changeMoney: String, payType: Int): Observable<CashTipWrapper> {
        return RetrofitManager.billService.getCashTip(changeMoney, payType).dealComposeToMain()
    }

    /**
     * Like createEvaluate, info is handed to billService as given.
     */
    fun createReport(info: Any): Observable<GeneralWrapper> {
        return RetrofitManager.billService.createReport(info).dealComposeToMain()
    }

}
