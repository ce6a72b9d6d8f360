/*
 * Robolectric tests of the consult tab, a teller's page, order confirmation and payment, coupons,
 * the order manager and detail, reviews, complaints and a teller's Me-tab tools. Screens are built
 * from the Intent the previous screen started, with opened popping that Intent. Setup steps such
 * as creating, paying, accepting or finishing an order go straight through AugursPresenter via
 * call rather than the UI. The account switches between customer and teller by logging in again,
 * so each helper states who is signed in when it returns. Expected values, such as amounts,
 * statuses and the teller's score, are read from StandIn.server's tables.
 */
package com.norvetia.muma

import android.Manifest
import android.app.Activity
import android.app.Instrumentation
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.model.OrderWrapper
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.activity.fortuneteller.BillConfirmActivity
import com.norvetia.muma.view.activity.fortuneteller.BillPaySuccessActivity
import com.norvetia.muma.view.activity.fortuneteller.CommentAboutTellerActivity
import com.norvetia.muma.view.activity.fortuneteller.CommentSubmitActivity
import com.norvetia.muma.view.activity.fortuneteller.ComplaintActivity
import com.norvetia.muma.view.activity.fortuneteller.CouponsActivity
import com.norvetia.muma.view.activity.fortuneteller.FortunetellerActivity
import com.norvetia.muma.view.activity.orders.OrdersDetailActivity
import com.norvetia.muma.view.activity.orders.OrdersManagerActivity
import com.norvetia.muma.view.fragment.ConsultFragment
import com.norvetia.muma.view.fragment.MineFragment
import com.norvetia.muma.view.fragment.OrdersManagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Fortune tellers, orders and their payment, coupons, reviews, complaints, a teller's tools. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {

    /**
     * The annotation targets the getter because JUnit needs a public rule member, and a Kotlin
     * property is a private field behind a getter.
     */
    @get:Rule
    val process = AppProcess()

    /**
     * Read anew on each use rather than captured once.
     */
    private val server get() = StandIn.server

    /**
     * The view type is inferred at the call site; a wrong type fails with ClassCastException where
     * the result is used.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun <T : View> View.v(id: Int): T = findViewById(id)
    private fun View.text(id: Int) = v<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()

    /** Lays the window out, as a frame would (a ViewPager adds its pages then). */
    private fun <T : Activity> T.laidOut(): T = apply {
        // No looper idling here; the ViewPager adds its pages during this layout pass, as the
        // comment above notes.
        window.decorView.measure(exactly(1080), exactly(1920))
        window.decorView.layout(0, 0, 1080, 1920)
    }

    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    /**
     * Unlike an exact match, a row qualifies when any of its texts contains the fragment. row
     * throws when none does.
     */
    private fun RecyclerView.row(text: String): View = rows().first { r -> r.texts().any { it.contains(text) } }
    private fun RecyclerView.shows(text: String) = rows().any { r -> r.texts().any { it.contains(text) } }

    /** Builds the screen [from] started last, from the Intent it built. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        // Pops the next started Intent, so each call consumes one start of from.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * null when no toast has been shown.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Waits for the toast the payment result gives (the served Alipay SDK answers on its own thread). */
    private fun awaitPayResult(): String? {
        // Polls every 50 ms for up to 60 s, idling the main looper each time so a posted result
        // can show its toast.
        val end = System.currentTimeMillis() + 60_000
        while (toast() != "支付失败" && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Returns whatever toast is latest, so on timeout the caller's assertion reports the toast
        // actually seen.
        return toast()
    }

    /** The Alipay client counts as installed when something opens its scheme. */
    private fun alipayInstalled(activity: Activity) = shadowOf(activity.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Launcher" } })

    /**
     * The latest dialog must be an AppCompat AlertDialog; its positive button is pressed.
     */
    private fun confirmDialog() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    // ------------------------------------------------------------------ who is signed in

    /** User 1 of the seed, a fortune teller. */
    private fun teller() {
        // The row with id 1 supplies the mobile to log in with.
        drain(logIn(server.table("users").first { it["id"].toString() == "1" }["mobile"].toString()))
        // Role 0 marks the teller; the default of -1 makes a missing role fail here.
        assertEquals(0, Preferences.getInt("key_user_role", -1))
    }

    /** Calls the app's presenter as the one signed in; returns what reached its view under [type]. */
    private fun call(type: Int, block: AugursPresenter.() -> Unit): Any? =
        call(AugursPresenter(), type, { attachView(it) }, block).let { it.successes[type] ?: it.errors[type] }

    /** Teller 1's score: each review's mean star rating, averaged. */
    private fun score() = Math.round(server.table("evals").filter { it["augurId"].toString() == "1" }
        .map { e -> listOf("serviceQuality", "serviceAttitude", "replySpeed").map { e[it].toString().toDouble() }.average() }.average() * 10) / 10.0

    /**
     * Ids are compared as strings, so Int, Long and String values all match; first() throws for an
     * unknown id.
     */
    private fun order(id: Int) = server.table("orders").first { it["id"].toString() == id.toString() }
    private fun status(id: Int) = order(id)["orderStatus"].toString()

    /** The signed-in customer orders service [product] of teller 1; free services are settled at once. */
    private fun ordered(product: Int): Int {
        // The order is placed with teller 1, and its id comes from the typed response.
        val id = (call(10421) { createOrder(product, 1, 1) } as OrderWrapper.OrderResponse).order.id
        // payMent is compared as the string "0.00", so only an order costing nothing gets a pay
        // order here.
        if (order(id)["payMent"] == "0.00") call(10423) { createPayOrder(id, "0", true) }
        return id
    }

    /** A free order of a new customer, taken by the teller (and finished when [finish]); the customer is signed in again. */
    private fun takenOrder(phone: String, finish: Boolean = false): Int {
        // Order of sign-ins: the customer places the order, the teller accepts it (and finishes
        // it), then the customer logs in again for the caller.
        member(phone)
        val id = ordered(3)
        teller()
        call(10411) { billReceive(id) }
        if (finish) call(10409) { finishCommunication(id) }
        drain(logIn(phone))
        return id
    }

    // ------------------------------------------------------------------ where the screens open

    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().laidOut()

    /** The Me tab, opened by its tab button. */
    private fun mine(main: MainActivity = main()): MineFragment {
        // The tab button is clicked first; single() then requires exactly one MineFragment.
        main.v<View>(R.id.ll_tab4).performClick()
        return main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    /** The teller list of the consult tab, once its first page is in. */
    private fun consultList(main: MainActivity): RecyclerView {
        val consult = main.supportFragmentManager.fragments.filterIsInstance<ConsultFragment>().single()
        val list = consult.requireView().v<RecyclerView>(R.id.rcv_consult)
        // The list is returned only once teller 1's name shows.
        awaitMain { list.shows("星语者") }
        return list
    }

    /** Teller 1's page, opened from the consult list. */
    private fun tellerPage(): FortunetellerActivity {
        val main = main()
        consultList(main).row("星语者").performClick()
        val page = opened(main, FortunetellerActivity::class.java)
        // Name and service labels load separately, so both are awaited.
        awaitMain { page.text(R.id.user_name) == "星语者" && page.v<RecyclerView>(R.id.rcv).shows("情感") }
        return page
    }

    /** The order confirmation for the service described as [service]. */
    private fun confirmation(service: String): BillConfirmActivity {
        val page = tellerPage()
        // 咨询 reveals the service chooser, then the chosen row and submit start
        // BillConfirmActivity.
        page.v<View>(R.id.btn_ask).performClick()
        page.v<RecyclerView>(R.id.rcv).row(service).performClick()
        page.v<View>(R.id.btn_submit).performClick()
        return opened(page, BillConfirmActivity::class.java)
    }

    /** The order manager opened by [button] of the Me tab, with the page of its tab. */
    private fun ordersFrom(button: Int): Pair<OrdersManagerActivity, RecyclerView> {
        val main = main()
        mine(main).requireView().v<View>(button).performClick()
        // laidOut comes before ordersPage, so the pager has added the page being looked up.
        return ordersPage(opened(main, OrdersManagerActivity::class.java).laidOut())
    }

    /** The detail of the order in the row showing [row], opened from the order manager of [button]. */
    private fun detailFrom(button: Int, row: String): OrdersDetailActivity {
        val (manager, list) = ordersFrom(button)
        // Rows load asynchronously; the detail is opened from the first row containing the text.
        awaitMain { list.shows(row) }
        list.row(row).performClick()
        return opened(manager, OrdersDetailActivity::class.java)
    }

    /** The page of the order manager that holds this list. */
    private val RecyclerView.page: View get() = generateSequence(this as View) { it.parent as? View }.first { it.parent is ViewPager }

    private fun ordersPage(manager: OrdersManagerActivity): Pair<OrdersManagerActivity, RecyclerView> {
        val pager = manager.v<ViewPager>(R.id.viewPager)
        // Fetches the fragment for the pager's current item. requireView on the next line throws
        // if it has no view yet.
        val page = (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem) as OrdersManagerFragment
        return manager to page.requireView().v(R.id.rcv)
    }

    // ------------------------------------------------------------------ tellers

    @Test
    fun tellersAreListedAndFilteredByTagAndType() {
        member("13900080029")
        val main = main()
        val list = consultList(main)
        // A teller row shows the type followed by its tags joined with semicolons.
        assertTrue(list.row("星语者").texts().contains("塔罗 情感;事业;学业"))

        main.v<View>(R.id.btn_menu_order).performClick()
        val sort = shadowOf(main.application).latestPopupWindow
        (sort.contentView as LinearLayout).getChildAt(3).performClick()
        assertFalse(sort.isShowing)
        assertEquals("价格升序", main.v<TextView>(R.id.btn_menu_order).text)
        // Lets the list that the sort reloads arrive before filtering, so a late answer cannot
        // overwrite the filtered list.
        settle() // the list the sort reloads comes in before the filtered one is asked for

        main.v<View>(R.id.btn_menu_filter).performClick()
        val filter = shadowOf(main.application).latestPopupWindow.contentView as LinearLayout
        // Child 1 of the filter popup lists tags and child 3 lists types. Child 1 of the
        // RelativeLayout at child 5 confirms.
        val tags = filter.getChildAt(1) as RecyclerView
        val types = filter.getChildAt(3) as RecyclerView
        awaitMain { tags.shows("事业") && types.shows("星盘") }
        tags.row("事业").performClick()
        types.row("星盘").performClick()
        ((filter.getChildAt(5) as RelativeLayout).getChildAt(1)).performClick()
        // With 事业 and 星盘 chosen, teller 1 drops out; swapping 星盘 for 塔罗 brings it back.
        awaitMain { !list.shows("星语者") }

        main.v<View>(R.id.btn_menu_filter).performClick()
        types.row("星盘").performClick()
        types.row("塔罗").performClick()
        ((filter.getChildAt(5) as RelativeLayout).getChildAt(1)).performClick()
        awaitMain { list.shows("星语者") }
    }

    @Test
    fun tellerPageShowsProfileServicesAndReviewsAndOrdersTheChosenService() {
        member("13900080030")
        val page = tellerPage()
        assertEquals(listOf("情感", "事业", "学业"), page.v<LinearLayout>(R.id.layout_auto_line).texts())
        awaitMain { page.v<RecyclerView>(R.id.rcv_comment).shows("解读很细致") }
        // The fee shown starts at 9.9, and the rating line is built from the same evals that
        // score() averages.
        assertEquals("9.9" to "评分: ${score()}分", page.text(R.id.tv_fee) to page.text(R.id.user_rate))
        // the reviews stand in their section; the chooser, its price and its button come with 咨询
        assertTrue(page.v<ViewGroup>(R.id.layout_comment).findViewById<View>(R.id.rcv_comment).isShown)
        // Before 咨询, the chooser, the price and submit are all hidden.
        assertFalse(page.v<View>(R.id.rcv).isShown || page.v<View>(R.id.tv_fee).isShown || page.v<View>(R.id.btn_submit).isShown)

        page.v<View>(R.id.btn_ask).performClick()
        assertTrue(page.v<View>(R.id.rcv).isShown && page.v<View>(R.id.tv_fee).isShown && page.v<View>(R.id.btn_submit).isShown)
        page.v<RecyclerView>(R.id.rcv).row("30分钟语音深度解读").performClick()
        // Choosing the 30-minute service sets the price it shows.
        assertEquals("29.9", page.text(R.id.tv_fee))
        page.v<View>(R.id.btn_submit).performClick()
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(BillConfirmActivity::class.java.name, intent.component!!.className)
        // Service 2 of teller 1, with the price as a string, is passed to the confirmation.
        assertEquals(2, intent.getIntExtra("targetId", 0))
        assertEquals(1, intent.getIntExtra("augurId", 0))
        assertEquals("29.9", intent.getStringExtra("price"))
        // Ordering also stores this communication id.
        assertEquals("muma_1", Preferences.getString("key_communication_id"))
    }

    @Test
    fun aTellerAccountCannotConsult() {
        teller()
        val page = tellerPage()
        page.v<View>(R.id.btn_ask).performClick()
        // A teller account gets a toast and the chooser stays hidden.
        assertEquals("占卜师身份无法进行咨询服务", toast())
        assertFalse(page.v<View>(R.id.btn_submit).isShown)
    }

    @Test
    fun allReviewsOfATellerAndTheReviewOfOneOrder() {
        member("13900080031")
        val page = tellerPage()
        page.v<View>(R.id.btn_comment).performClick()
        val all = opened(page, CommentAboutTellerActivity::class.java)
        val rows = all.v<RecyclerView>(R.id.rcv)
        awaitMain { rows.shows("解读很细致，建议也很实用。") }

        // the teller reads the review of the seeded order from its row among the reviewed orders
        teller()
        // The teller's list of reviewed orders; the right button of the 阿木 row opens that order's
        // review with fromBill set.
        val (manager, list) = ordersFrom(R.id.btn_bill_done_augur)
        awaitMain { list.shows("阿木") }
        list.row("阿木").v<View>(R.id.item_fun_right).performClick()
        val one = opened(manager, CommentAboutTellerActivity::class.java)
        assertTrue(one.intent.getBooleanExtra("fromBill", false))
        awaitMain { one.v<RecyclerView>(R.id.rcv).shows("解读很细致，建议也很实用。") }
    }

    // ------------------------------------------------------------------ ordering and paying

    @Test
    fun orderWithACouponIsCreatedAndAlipayLeavesItUnpaid() {
        val me = member("13900080032")
        val confirm = confirmation("30分钟语音深度解读")
        assertEquals("29.9", confirm.text(R.id.tv_fee_real))

        // The coupon list is started for a result.
        confirm.v<View>(R.id.btn_coupon_choose).performClick()
        val request = shadowOf(confirm).nextStartedActivityForResult
        val coupons = Robolectric.buildActivity(CouponsActivity::class.java, request.intent).setup().get()
        val rows = coupons.v<RecyclerView>(R.id.rcv)
        awaitMain { rows.shows("新人立减券") }
        rows.row("新人立减券").performClick()
        assertTrue(coupons.isFinishing)
        // The returned code and data are fed back to the confirmation by hand.
        shadowOf(confirm).receiveResult(request.intent, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)
        // 29.9 less the 5.00 coupon gives 24.9.
        assertEquals("24.9", confirm.text(R.id.tv_fee_real))

        confirm.v<View>(R.id.btn_fee_pay).performClick()
        awaitMain { confirm.v<View>(R.id.layout_pay_channel).visibility == View.VISIBLE }
        val order = server.table("orders").last { it["userId"].toString() == me.toString() }
        // The order is created unpaid (status 0) with total 29.90, discount 5.00 and payment
        // 24.90.
        assertEquals(listOf("0", "29.90", "5.00", "24.90"), listOf("orderStatus", "totalAmount", "disAmount", "payMent").map { order[it].toString() })
        // bonusId is a string, hence the comparison against the coupon id's text; the used
        // coupon's status reads 2.
        val coupon = server.table("bonus").first { it["id"].toString() == order["bonusId"] }
        assertEquals("新人立减券" to "2", coupon["bonusName"] to coupon["bonusStatus"].toString())

        confirm.v<View>(R.id.btn_pay_zfb).performClick()
        // With no app resolving the Alipay scheme, a toast asks for the client to be installed.
        assertEquals("请先安装支付宝客户端", toast())

        // with the Alipay client installed and the permissions granted, the served SDK answers: not paid
        alipayInstalled(confirm)
        shadowOf(confirm.application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        confirm.v<View>(R.id.btn_pay_zfb).performClick()
        assertEquals("支付失败", awaitPayResult())
        assertEquals("0", status(order["id"].toString().toInt()))
        // A payment record is stored for the order even though payment fails and the status stays
        // 0.
        assertTrue(server.table("payments").any { it["orderId"].toString() == order["id"].toString() })
        assertFalse(confirm.isFinishing)
    }

    @Test
    fun aFreeServiceNeedsNoPaymentAndShowsTheSuccessScreen() {
        val me = member("13900080033")
        val confirm = confirmation("新人体验，一次简短文字解读")
        confirm.v<View>(R.id.btn_fee_pay).performClick()
        // A free service settles straight away, and the confirmation finishes.
        awaitMain { confirm.isFinishing }
        val order = server.table("orders").last { it["userId"].toString() == me.toString() }
        // The order is created already paid, with status 1 and pay status 1.
        assertEquals("1" to "1", order["orderStatus"].toString() to order["payStatus"].toString())

        val success = opened(confirm, BillPaySuccessActivity::class.java)
        success.v<View>(R.id.btn_bill_check).performClick()
        assertEquals(OrdersManagerActivity::class.java.name, shadowOf(success).nextStartedActivity.component!!.className)
    }

    @Test
    fun myCouponsAndAFullReductionCouponNeedsTheBillToReachItsAmount() {
        member("13900080034")
        val main = main()
        val me = mine(main).requireView()
        me.v<View>(R.id.layout_coupon).performClick()
        val mine = opened(main, CouponsActivity::class.java)
        awaitMain { mine.v<RecyclerView>(R.id.rcv).shows("满20减8") }
        // The coupon row shows its amount 5.
        assertTrue(mine.v<RecyclerView>(R.id.rcv).row("新人立减券").texts().contains("5"))
        // a usable coupon leads to the tellers' tab of the running main screen, which takes the intent
        mine.v<RecyclerView>(R.id.rcv).row("新人立减券").performClick()
        val tab = shadowOf(mine).nextStartedActivity
        // LAUNCH_SINGLE_TASK means the running main screen receives the Intent through
        // onNewIntent, which is delivered by hand on the next line.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.packageManager.getActivityInfo(tab.component!!, 0).launchMode)
        Instrumentation().callActivityOnNewIntent(main, tab)
        // Page 1 of the main pager is the tellers' tab.
        assertEquals(1, main.v<ViewPager>(R.id.view_pager).currentItem)

        val confirm = confirmation("一问一答，文字解读情感困惑")
        confirm.v<View>(R.id.btn_coupon_choose).performClick()
        val picker = Robolectric.buildActivity(CouponsActivity::class.java, shadowOf(confirm).nextStartedActivityForResult.intent).setup().get()
        awaitMain { picker.v<RecyclerView>(R.id.rcv).shows("满20减8") }
        // The chosen service costs less than 20, so this coupon is refused with a toast and the
        // picker stays open.
        picker.v<RecyclerView>(R.id.rcv).row("满20减8").performClick()
        assertEquals("此优惠券需满20可用", toast())
        assertFalse(picker.isFinishing)
    }

    // ------------------------------------------------------------------ orders

    @Test
    fun ordersByStatusWithCancelAcceptFinishAndReview() {
        val phone = "13900080035"
        member(phone)
        // Service 2 is not free, so this order stays unpaid.
        ordered(2)
        var (manager, list) = ordersFrom(R.id.btn_bill_to_pay)
        awaitMain { list.shows("事业·语音") }
        val unpaid = list.row("事业·语音")
        // An unpaid row reads 待付款, with cancel on the left and pay on the right.
        assertEquals(listOf("待付款", "取消订单", "立即支付"), listOf(R.id.item_state, R.id.item_fun_left, R.id.item_fun_right).map { unpaid.text(it) })
        unpaid.v<View>(R.id.item_fun_right).performClick()
        // The pay panel lives on the list's page, found through page.
        assertEquals(View.VISIBLE, list.page.v<View>(R.id.layout_pay_channel).visibility)
        alipayInstalled(manager)
        list.page.v<View>(R.id.btn_pay_zfb).performClick()
        // payment goes on once the permissions the list asks for (with the pay order) are granted
        awaitMain { shadowOf(manager).lastRequestedPermission != null }
        grantLastPermissionRequest(manager)
        assertEquals("支付失败", awaitPayResult())
        // Paying fails, so the order stays at status 0.
        assertEquals("0", server.table("orders").last { it["mobile"] == phone }["orderStatus"].toString())
        unpaid.v<View>(R.id.item_fun_left).performClick()
        confirmDialog()
        awaitMain { !list.shows("事业·语音") }
        // Cancelling from the row sets status 6 and removes the row from the to-pay list.
        assertEquals("6", server.table("orders").last { it["mobile"] == phone }["orderStatus"].toString())

        val id = ordered(3)
        teller()
        // The teller sees the customer as 用户 plus the last four digits, so 13900080035 shows
        // 用户0035.
        val who = "用户" + phone.takeLast(4)
        // The destructuring declaration cannot rebind existing vars, so both are assigned inside
        // let.
        ordersFrom(R.id.btn_bill_to_ask_augur).let { (m, l) -> manager = m; list = l }
        awaitMain { list.shows(who) }
        assertEquals("立即接单", list.row(who).text(R.id.item_fun_right))
        list.row(who).v<View>(R.id.item_fun_right).performClick()
        // Accepting sets status 2.
        awaitMain { status(id) == "2" }

        // Child 2 of the title bar opens the in-progress tab, and its list is fetched again for
        // the new page.
        manager.v<ViewGroup>(R.id.layout_title).getChildAt(2).performClick()
        list = ordersPage(manager).second
        awaitMain { list.shows(who) }
        list.row(who).v<View>(R.id.item_fun_left).performClick()
        confirmDialog()
        // Finishing from the left button, after confirming, sets status 3.
        awaitMain { status(id) == "3" }

        drain(logIn(phone))
        val main = main()
        mine(main).requireView().v<View>(R.id.btn_bill_all_check).performClick()
        val mine = opened(main, OrdersManagerActivity::class.java).laidOut()
        // Child 4 of the title bar is the tab holding orders awaiting review.
        mine.v<ViewGroup>(R.id.layout_title).getChildAt(4).performClick()
        list = ordersPage(mine).second
        awaitMain { list.shows("立即评价") }
        list.row("立即评价").v<View>(R.id.item_fun_right).performClick()
        val review = shadowOf(mine).nextStartedActivity
        assertEquals(CommentSubmitActivity::class.java.name, review.component!!.className)
        // The review screen gets the order id as a string and the teller id as an int.
        assertEquals(id.toString() to 1, review.getStringExtra("orderId") to review.getIntExtra("augurId", 0))
    }

    @Test
    fun orderDetailCountsDownAndCancels() {
        member("13900080036")
        val id = ordered(1)
        val detail = detailFrom(R.id.btn_bill_all_check, "情感·文字")
        awaitMain { detail.text(R.id.tv_bill_state) == "待付款" }
        // The cancellation-time line only appears once an order is cancelled.
        assertFalse(detail.v<View>(R.id.tv_bill_time_cancel).isShown) // a cancelled order's line
        assertEquals("¥ 9.90", detail.text(R.id.item_fee_real))
        val tip = detail.text(R.id.tv_bill_state_tip)
        // The 15-minute deadline leaves 14 or 15 minutes when the detail opens, so either digit is
        // accepted.
        assertTrue(tip, tip.matches(Regex("请在15分钟内完成付款，剩 1[45] : \\d+自动取消")))
        // Two seconds of looper time let the countdown tick, changing the tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(detail.text(R.id.tv_bill_state_tip) != tip)

        detail.v<View>(R.id.btn_fun_right).performClick()
        assertEquals(View.VISIBLE, detail.v<View>(R.id.layout_pay_channel).visibility)
        detail.onBackPressed()
        // Back closes the pay panel instead of leaving the screen.
        assertEquals(View.GONE, detail.v<View>(R.id.layout_pay_channel).visibility)

        detail.v<View>(R.id.btn_fun_left).performClick()
        confirmDialog()
        awaitMain { detail.text(R.id.tv_bill_state) == "已取消" }
        assertTrue(detail.v<View>(R.id.tv_bill_time_cancel).isShown)
        // Cancelling from the detail gives status 6 and shows the cancellation line.
        assertEquals("6", status(id))
    }

    @Test
    fun aTakenOrderShowsTheRefundCountdownAndOffersAComplaint() {
        val id = takenOrder("13900080037")
        val detail = detailFrom(R.id.btn_bill_in_ask, "咨询中")
        awaitMain { detail.text(R.id.tv_bill_state) == "咨询中" }
        // A taken order offers a complaint on the left and further contact on the right.
        assertEquals("投诉建议" to "继续沟通", detail.text(R.id.btn_fun_left) to detail.text(R.id.btn_fun_right))
        detail.v<View>(R.id.btn_fun_left).performClick()
        val complaint = shadowOf(detail).nextStartedActivity
        assertEquals(ComplaintActivity::class.java.name, complaint.component!!.className)
        // Both ids reach the complaint screen as strings.
        assertEquals(id.toString() to "1", complaint.getStringExtra("orderId") to complaint.getStringExtra("augurId"))
    }

    // ------------------------------------------------------------------ review and complaint

    @Test
    fun reviewWithRatingsGradeTextAndPhotos() {
        val id = takenOrder("13900080038", finish = true)
        val (manager, list) = ordersFrom(R.id.btn_bill_all_check)
        awaitMain { list.shows("立即评价") }
        list.row("立即评价").v<View>(R.id.item_fun_right).performClick()
        val review = opened(manager, CommentSubmitActivity::class.java)

        review.v<View>(R.id.btn_submit).performClick()
        // Submitting with nothing entered is refused with a toast.
        assertEquals("发布内容不能为空", toast())

        review.v<RatingBar>(R.id.bar_quality).rating = 4f
        // the attitude stars are left as they start
        review.v<RatingBar>(R.id.bar_speed).apply { rating = 3f; rating = 0f }
        assertEquals("1", review.text(R.id.tv_speed))
        review.v<View>(R.id.btn_comment_type2).performClick()
        review.v<EditText>(R.id.edit_comment).setText("很耐心")
        // The last photo row is the add button; it starts the picker with request code 6001.
        review.v<RecyclerView>(R.id.rcv_photo).rows().last().performClick()
        val picker = shadowOf(review).nextStartedActivityForResult
        assertEquals(6001, picker.requestCode)
        // The picker's result is delivered by hand with two pictures.
        shadowOf(review).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("type", 2)
            .putStringArrayListExtra("images", arrayListOf(picture("r1"), picture("r2"))))
        review.v<View>(R.id.btn_submit).performClick()
        awaitMain { review.isFinishing }
        assertEquals("评价已提交", toast())

        val eval = server.table("evals").last { it["targetId"].toString() == id.toString() }
        // Content, grade 2 from the second grade button, quality 4, untouched attitude 5 and speed
        // 1 are stored as given.
        assertEquals(listOf("很耐心", "2", "4", "5", "1"), listOf("content", "grade", "serviceQuality", "serviceAttitude", "replySpeed").map { eval[it].toString() })
        assertEquals(2, (eval["exts"] as List<*>).size)
        // A reviewed order moves to status 5, and the teller's rating line is rebuilt from the
        // evals.
        assertEquals("5", status(id))
        assertEquals("评分: ${score()}分", tellerPage().text(R.id.user_rate))
    }

    @Test
    fun complaintIsCheckedAndFiled() {
        val id = takenOrder("13900080039")
        val detail = detailFrom(R.id.btn_bill_all_check, "咨询中")
        awaitMain { detail.text(R.id.btn_fun_left) == "投诉建议" }
        detail.v<View>(R.id.btn_fun_left).performClick()
        val complaint = opened(detail, ComplaintActivity::class.java)

        complaint.v<View>(R.id.btn_submit).performClick()
        // The content is checked first, then the contact; only with both is the complaint filed.
        assertEquals("请输入投诉/建议内容", toast())
        complaint.v<EditText>(R.id.edit_comment).setText("回复太慢")
        complaint.v<View>(R.id.btn_submit).performClick()
        assertEquals("请留下您的手机号或邮箱方便我们与您联系", toast())
        complaint.v<EditText>(R.id.edit_content).setText("13900080039")
        complaint.v<View>(R.id.btn_submit).performClick()
        awaitMain { complaint.isFinishing }
        assertEquals("建议已提交", toast())
        val report = server.table("orderReports").last { it["orderId"].toString() == id.toString() }
        assertEquals("回复太慢" to "13900080039", report["content"] to report["reportContact"])
        // Filing a complaint sets the order to status 8.
        assertEquals("8", status(id))
    }

    // ------------------------------------------------------------------ a teller's tools

    @Test
    fun tellerGoesOfflineAndOnlineAndSeesOrderBadges() {
        member("13900080040")
        ordered(3)
        teller()
        val me = mine().requireView()
        // Counts teller 1's orders in a status, compared as strings.
        val count = { status: String -> server.table("orders").count { it["augurId"].toString() == "1" && it["orderStatus"].toString() == status } }
        val waiting = count("1").toString()
        // the answers of the role and the counts show a teller's parts; orders taken by other tests stand in the in-ask count
        awaitMain { me.v<View>(R.id.layout_coupon).visibility == View.GONE && me.text(R.id.tv_bill_to_ask_count_augur) == waiting }
        assertTrue(me.v<View>(R.id.btn_fun1).isShown && me.v<View>(R.id.tv_bill_to_ask_count_augur).isShown)
        // The in-ask badge shows only while some order has status 2, taken by this or other tests.
        assertEquals(count("2") > 0, me.v<View>(R.id.tv_bill_in_ask_count_augur).isShown)
        assertFalse(me.v<View>(R.id.btn_fun2).isShown)

        // Lets pending loads finish before the status toggle is used.
        settle()
        val augur = { server.table("augurs").first { it["userId"].toString() == "1" }["online"].toString() }
        // Each pass opens the toggle through btn_fun1, clicks the choice btn_fun2 offers, and
        // waits for the server's online flag. The first pass goes offline ("0") and the second
        // back online ("1").
        for ((label, online) in listOf("离线" to "0", "在线" to "1")) {
            me.v<View>(R.id.btn_fun1).performClick()
            assertTrue(me.v<View>(R.id.btn_fun2).isShown)
            assertEquals(label, me.text(R.id.btn_fun2))
            me.v<View>(R.id.btn_fun2).performClick()
            assertEquals(label, me.text(R.id.btn_fun1))
            awaitMain { augur() == online }
        }
    }
}
