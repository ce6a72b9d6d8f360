/*
 * Declares the MVP contract for the consultation side. The presenter lists calls for augur lists
 * and details, bill lists and bill state changes seen by both user and augur, and evaluations. It
 * also covers the wallet and withdrawals, coupons, orders and payment, filters, roles, unread
 * counts and reports. The view adds nothing to IBaseView. Companion constants 10401 to 10429 tag
 * these requests, and a few calls have more than one tag, such as success and failure variants.
 */
package com.norvetia.muma.mvp.contract

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.base.IPresenter

interface AugursContract {

    interface View : IBaseView {

    }
    /**
     * Default arguments let callers omit common values. getAugursList sends sort 0 with empty tag
     * and type lists, and both bill-list calls default allType to false. getWalletDetail and
     * getCoupons default pageSize to 10. createOrder defaults bonusId to an empty string, and
     * createPayOrder defaults payType to the string "2" and noPay to false. Implementations
     * inherit these defaults and cannot change them. createEvaluate and createOrderReport take
     * Any, so any payload compiles and only the implementation checks its shape.
     */
    interface Presenter : IPresenter<View> {
        //获取首页命师列表
        fun getAugursList(pageNum: Int, pageSize: Int, sort: Int = 0, tags: List<String> = listOf(), types: List<Int> = listOf())

        //获取命师详情
        fun getAugursDetail(userId: Int)

        //获取可绑定产品列表
        fun getAugursProduct(userId: Int)

        //获取用户端批命列表
        fun getBillListByUser(pageNum: Int, orderStatus: Int, allType: Boolean = false)

        //获取命师端批命列表
        fun getBillListByAugur(pageNum: Int, orderStatus: Int, allType: Boolean = false)

        //获取个人批命详情
        fun getBillDetail(orderId: Int)

        //取消个人批命
        fun cancelOrder(orderId: Int)

        //用户端确认接单交流
        fun finishCommunication(orderId: Int)

        //命师端确认接单
        fun billReceive(orderId: Int)

        //命师端获取待接单、待交流列表消息提示总数
        fun getAugurBillInfoUnread()

        //用户端获取待接单、待交流列表消息提示总数
        fun getUserBillInfoUnread()

        //新增评论
        fun createEvaluate(evaluate: Any)

        /**
         * 获取评论
         */
        fun getEvaluates(pageNum: Int, pageSize: Int, augurId: Int)

        /**
         * 获取订单中评论
         */
        fun getEvaluatesInBill(pageNum: Int, pageSize: Int, targetId: Int)

        /**
         * 获取钱包信息
         */
        fun getWallet()

        /**
         * 获取钱包流水记录
         */
        fun getWalletDetail(path: String, pageNum: Int, pageSize: Int = 10)

        /**
         * 申请提现
         */
        fun createExpense(account: String, realName: String, money: String)

        /**
         * 获取优惠券列表
         */
        fun getCoupons(pageNum: Int, pageSize: Int = 10)

        /**
         * 保存订单
         */
        fun createOrder(targetId: Int, targetType: Int, augurId: Int, bonusId: String = "")

        /**
         * 生成支付订单
         */
        fun createPayOrder(targetId: Int, payType: String = "2", noPay: Boolean = false)

        /**
         * 获取筛选条件
         */
        fun getConsultFilter()

        /**
         * 获取用户类型
         */
        fun getUserRole(userId: Int)

        /**
         * 未读消息数量
         */
        fun getUnReadMsg(userId: Int)

        /**
         * 清空某个消息列表的消息
         */
        fun clearUnreadCount(userId: Int, msgType: Int)

        /**
         * 获取提现Tip
         */
        fun getCashTip(changeMoney: String,  msgType: Int)

        /**
         * 新增举报
         */
        fun createOrderReport(report: Any)
    }
    /**
     * Tags run from 10401 to 10429 without gaps, and cancelOrder, finishCommunication and
     * createPayOrder each have two. The cancel and communication-finish calls pair a success tag
     * with a failure tag, and the pay order has a separate no-pay tag.
     */
    companion object {
        //获取首页命师列表
        const val TYPE_GET_AUGURS_LIST = 10401
        //获取个人详情
        const val TYPE_GET_AUGURS_DETAIL = 10402
        //获取可绑定产品列表
        const val TYPE_GET_AUGURS_PRODUCTS = 10403
        //用户端批命列表
        const val TYPE_GET_BILL_BY_USER = 10404
        //命师批命列表
        const val TYPE_GET_BILL_BY_AUGUR = 10405
        //批命详情
        const val TYPE_GET_BILL_DETAIL = 10406
        //批命取消
        const val TYPE_BILL_CANCEL = 10407
        //批命取消失败
        const val TYPE_BILL_CANCEL_FAILED = 10408
        /**
         * Tags for finishCommunication: 10409 for success and 10410 for failure, mirroring 10407
         * and 10408 for cancelOrder.
         */
        const val TYPE_BILL_COMMUNICATION_FINISH = 10409
        const val TYPE_BILL_COMMUNICATION_FINISH_FAILED = 10410
        //命师端确认接单
        const val TYPE_BILL_RECIEVE = 10411
        //用户端获取待接单、待交流列表消息提示总数
        const val TYPE_GET_USER_BILL_INFO_UNREAD = 10412
        //命师端获取待接单、待交流列表消息提示总数
        const val TYPE_GET_AUGUR_BILL_INFO_UNREAD = 10413
        //新增评论
        const val TYPE_CREATE_EVALUATE = 10414
        //获取评论
        const val TYPE_GET_EVALUATE = 10415
        //获取订单评论
        const val TYPE_GET_EVALUATE_BILL = 10416
        //获取钱包信息
        const val TYPE_GET_WALLET = 10417
        //获取钱包流水记录
        const val TYPE_GET_WALLET_DETAIL = 10418
        //申请提现
        const val TYPE_CREATE_EXPENSE = 10419
        //获取优惠券
        const val TYPE_GET_COUPONS = 10420
        //生成订单
        const val TYPE_CREATE_ORDER = 10421
        //生成支付订单
        const val TYPE_CREATE_PAY_ORDER = 10422
        //生成支付订单, 无需支付
        const val TYPE_CREATE_PAY_ORDER_NO_PAY = 10423
        //获取筛选条件
        const val TYPE_GET_CONSULT_FILTER = 10424
        //获取用户角色
        const val TYPE_GET_USER_ROLE = 10425
        //获取未读消息
        const val TYPE_GET_UNREAD_MSG = 10426
        //清空某一列消息的提示
        const val TYPE_CLEAR_UNREAD_COUNT = 10427
        //获取提现提示语
        const val TYPE_GET_CASH_TIP = 10428
        //新增举报
        const val TYPE_CREATE_REPORT = 10429
    }
}
