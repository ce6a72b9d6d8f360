package com.norvetia.muma.net.api

import com.norvetia.muma.mvp.model.AugurBillCommentWrapper
import com.norvetia.muma.mvp.model.AugurUnReadWrapper
import com.norvetia.muma.mvp.model.BillCommentWrapper
import com.norvetia.muma.mvp.model.CashTipWrapper
import com.norvetia.muma.mvp.model.ConsultFilterWrapper
import com.norvetia.muma.mvp.model.CouponWrapper
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.MsgUnreadWrapper
import com.norvetia.muma.mvp.model.OrderDetailWrapper
import com.norvetia.muma.mvp.model.OrderListWrapper
import com.norvetia.muma.mvp.model.OrderWrapper
import com.norvetia.muma.mvp.model.PayOrderWrapper
import com.norvetia.muma.mvp.model.UserRoleWrapper
import com.norvetia.muma.mvp.model.UserUnReadWrapper
import com.norvetia.muma.mvp.model.WalletDetailWrapper
import com.norvetia.muma.mvp.model.WalletWrapper

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * @description：账单模块接口请求Service
 */
interface BillService {

    /**
     * 卜者应答
     */
    @POST("/divine/orders/confirmOrder")
    fun billReceive(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 取消
     */
    @POST("/divine/orders/cancelOrder")
    fun cancelOrder(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 结束会话
     */
    @POST("/divine/orders/augurFinishOrder")
    fun finishCommunication(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 用户创建订单
     */
    @POST("/divine/orders/createOrder")
    fun createOrder(@Body body: RequestBody): Observable<OrderWrapper>

    /**
     * 获取用户订单列表
     */
    @GET("/divine/orders/getOrdersByUserId")
    fun getBillListByUser(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 10): Observable<OrderListWrapper>

    /**
     * 获取用户按状态筛选订单列表
     */
    @GET("/divine/orders/getOrdersByUserId")
    fun getBillListByUser(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 10, @Query("orderStatus") orderStatus: Int): Observable<OrderListWrapper>

    /**
     * 获取ID获取订单详情
     */
    @GET("/divine/orders/getOrderDetailById")
    fun getBillDetail(@Query("orderId") orderId: Int): Observable<OrderDetailWrapper>

    /**
     * 获取卜者订单列表
     */
    @GET("/divine/orders/getAllOrdersByAugurId")
    fun getBillListByAugur(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 10): Observable<OrderListWrapper>

    /**
     * 获取卜者账单列表按状态筛选
     */
    @GET("/divine/orders/getOrdersByAugurId")
    fun getBillListByAugur(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 10, @Query("orderStatus") orderStatus: Int): Observable<OrderListWrapper>

    /**
     *  评价卜者
     */
    @POST("/divine/evals/createEvaluate")
    fun createEvaluate(@Body info: Any): Observable<GeneralWrapper>

    /**
     *  获取评价列表
     */
    @GET("/divine/evals/getEvaluateByAugurId")
    fun getEvaluates(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 10, @Query("augurId") augurId: Int): Observable<BillCommentWrapper>

    /**
     * 获取订单当前信息(包括是否可评价列表)
     */
    @GET("/divine/evals/getEvaluatesByTargetId")
    fun getEvaluatesInBill(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 10, @Query("targetId") targetId: Int, @Query("targetType") targetType: Int = 1): Observable<AugurBillCommentWrapper>

    /**
     * 消息中心未读消息总数
     */
    @GET("/divine/msg/v1/getMsgTotal")
    fun getMsgUnread(@Query("userId") userId: Int): Observable<MsgUnreadWrapper>

    /**
     * 用户账单未读消息
     */
    @POST("/divine/orders/userOrdersView")
    fun getUserBillInfoUnread(): Observable<UserUnReadWrapper>

    /**
     * 卜者账单未读消息
     */
    @POST("/divine/orders/augurOrdersView")
    fun getAugurBillInfoUnread(): Observable<AugurUnReadWrapper>

    /**
     * 清空未读消息数目 以分类统计
     */
    @GET("/divine/msg/readMsgBatchByUser")
    fun clearUnreadCount(@Query("userId") userId: Int, @Query("msgType") msgType: Int): Observable<GeneralWrapper>

    /**
     * 获取优惠券列表
     */
    @GET("/divine/bonus/getBonusByUserId")
    fun getCoupons(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 10): Observable<CouponWrapper>

    /**
     * 钱包
     */
    @GET("/divine/wallets/getWalletByUserId")
    fun getWallet(): Observable<WalletWrapper>

    /**
     *各钱包动账记录消息
     */
    @GET("/divine/wallets/{path}")
    fun getWalletDetail(@Path("path") path: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int = 20): Observable<WalletDetailWrapper>

    /**
     * 用户吐槽
     */
    @POST("/divine/orders/createReport")
    fun createReport(@Body info: Any): Observable<GeneralWrapper>

    /**
     * 获取卜者交流货币类型
     */
    @GET("/divine/rules/getUserRules")
    fun getUserRole(@Query("userId") userId: Int): Observable<UserRoleWrapper>

    /**
     * 查询卜者2级tag标签
     */
    @GET("/divine/augur/getAugur2TagsWithTypes")
    fun getConsultFilter(): Observable<ConsultFilterWrapper>

    /**
     * 选择支付方式获取实际支付
     */
    @GET("/divine/wallets/getRealMoneyByPaySource")
    fun getCashTip(@Query("changeMoney") changeMoney: String, @Query("payType") payType: Int): Observable<CashTipWrapper>

    /**
     * 获取支付信息
     */
    @POST("/divine/pay/createPayOrder")
    fun createPayOrder(@Body body: RequestBody): Observable<PayOrderWrapper>

    /**
     * 支付消息创建
     */
    @POST("/divine/pay/createPayOrder")
    fun createPayOrderNoPay(@Body body: RequestBody): Observable<GeneralWrapper>

    /**
     * 支出
     */
    @POST("/divine/wallets/createExpense")
    fun createExpense(@Body body: RequestBody): Observable<GeneralWrapper>
}
