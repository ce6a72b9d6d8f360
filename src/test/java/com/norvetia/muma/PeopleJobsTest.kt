/*
 * Runs UI checks under Robolectric for another user's page, the follow lists, my page, my talks,
 * liked talks, collected articles and the M-circle tab. Each test seeds accounts and data through
 * helpers such as member, post, square and call. It then opens a screen and clicks its views, and
 * waits with awaitMain until the expected rows or texts appear. Where the main looper never goes
 * idle, it waits with settle instead. Results are checked on views, dialogs, toasts, started
 * activities and rows of StandIn.server's tables. The order of member calls matters, because later
 * setup calls and screens follow whichever member was called last.
 */
package com.norvetia.muma

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvetia.muma.data.entity.UserTag
import com.norvetia.muma.data.entity.UserTags
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.activity.ArticleDetailsActivity
import com.norvetia.muma.view.activity.CompleteInfoForUser
import com.norvetia.muma.view.activity.FansAndAttentionActivity
import com.norvetia.muma.view.activity.MsgActivity
import com.norvetia.muma.view.activity.MyCollectActivity
import com.norvetia.muma.view.activity.MyDivinationActivity
import com.norvetia.muma.view.activity.MyInteractionActivity
import com.norvetia.muma.view.activity.ReportActivity
import com.norvetia.muma.view.activity.fortuneteller.MyFavorActivity
import com.norvetia.muma.view.activity.fortuneteller.MyUniverseActivity
import com.norvetia.muma.view.activity.general.WebActivity
import com.norvetia.muma.view.fragment.MCircleFragment
import com.norvetia.muma.view.fragment.MTab1Fragment
import com.norvetia.muma.view.fragment.MTab2Fragment
import com.norvetia.uilibrary.RandomLayoutView
import com.norvetia.uilibrary.toolbar.CommonToolBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Another user's page, follow lists, my page, my talks, likes and collections, the M-circle tab. */
@RunWith(RobolectricTestRunner::class)
class PeopleJobsTest {

    @get:Rule
    val process = AppProcess()

    /** Logs [phone] in as a member that [fanPhone], another member, follows; answers both ids. */
    private fun followedBy(phone: String, fanPhone: String): Pair<Int, Int> {
        // The fan is called second, so the square call below runs while the fan is the current
        // member.
        val me = member(phone)
        val fan = member(fanPhone)
        square(10111) { addFollowing(fan, me, 0) }
        // Calling member(phone) again makes the followed member current, so callers open their
        // screens as the one who has the fan.
        member(phone)
        return me to fan
    }

    /**
     * The vote carries whatever id Preferences holds under key_userid, or 0 when none is stored,
     * so call this only after the liking member is current.
     */
    private fun like(talkId: Int) =
        square(10126) { insertVote(VoteParams(VoteParams.VoteInfo(5, talkId.toString(), Preferences.getInt("key_userid", 0).toString(), "1"))) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Pulls the list up past its end, as a user asking for the next page. */
    private fun RecyclerView.pullUp() {
        rows()
        val t = SystemClock.uptimeMillis()
        // All four events share timestamp t and x 100. The finger goes down at y 1500 and moves to
        // 1400, then jumps to 100 and lifts, which is a 1400-pixel upward drag that scrolls the
        // list toward its end.
        listOf(MotionEvent.ACTION_DOWN to 1500f, MotionEvent.ACTION_MOVE to 1400f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
            .forEach { (action, y) -> dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
    }

    /**
     * Like awaitMain, but runs the main looper's tasks a bounded number at a time: the M-circle
     * header sets its tab's layout params on every layout, so the looper is never idle.
     */
    private fun settle(done: () -> Boolean) {
        // The 10-second deadline is measured on the wall clock, because the looper's own time
        // never stops advancing while tasks keep coming.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
            // At most 100 tasks run per round, so done() is checked again between batches even
            // though new tasks are posted during every layout.
            repeat(100) { shadowOf(Looper.getMainLooper()).runOneTask() }
        }
    }

    /**
     * Needs a dialog holding tv_confirm to be the latest one shown, so call it right after the
     * click that opens the confirmation.
     */
    private fun confirmTip() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()

    @Test
    fun anotherUsersPageFollowsUnfollowsReportsAndBlocks() {
        val me = member("13900090012")
        val other = member("13900090011")
        // The post and the tag save below run while the other member is current, so both belong to
        // the page being visited.
        post("第一条叨叨")
        call(UserPresenter(), 10006, { attachView(it) }) { saveUserTags(UserTags(listOf(UserTag("自由人", "乐观", 1)))) }
        // Makes the viewing member current again before the other member's page is opened.
        member("13900090012")

        var page: AnotherMCircleActivity = started { AnotherMCircleActivity.start(it, other) }
        val rcv = page.findViewById<RecyclerView>(R.id.rcv)
        val decor = page.window.decorView
        // The page is ready only when the talk row, the follow button, the floated tag text and
        // the username have all appeared.
        awaitMain {
            rcv.rowsWith(R.id.ll_like).size == 1 && page.findViewById<View>(R.id.tv_add_attention).visibility == View.VISIBLE &&
                (decor.findViewById<ViewGroup>(R.id.layout_random).getChildAt(1) as TextView).text == "乐观" && decor.text(R.id.tv_username).isNotEmpty()
        }
        assertEquals("用户0011", decor.text(R.id.tv_username))
        assertEquals(View.GONE, decor.findViewById<View>(R.id.tv_already_attention).visibility)

        // none (0) -> following (2)
        page.findViewById<View>(R.id.tv_add_attention).performClick()
        awaitMain { page.findViewById<View>(R.id.tv_already_attention).visibility == View.VISIBLE }
        // In the follows table, u1 is the followed member and u2 the follower, with status "1" for
        // an active follow; the fans list check at the end relies on the same layout.
        assertTrue(StandIn.server.table("follows").any { it["u1"].toString() == "$other" && it["u2"].toString() == "$me" && it["status"].toString() == "1" })

        // the other follows back: mutual (3); unfollowing after the confirmation leaves "follows me" (1)
        member("13900090011")
        // Runs as the other member, so the follow goes back toward me and the two become mutual.
        square(10111) { addFollowing(other, me, 0) }
        member("13900090012")
        // The page is started again so that it loads the new mutual state.
        page = started { AnotherMCircleActivity.start(it, other) }
        awaitMain { page.findViewById<View>(R.id.ll_hx_attention).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.ll_hx_attention).performClick()
        confirmTip()
        awaitMain { page.findViewById<View>(R.id.tv_add_attention).visibility == View.VISIBLE }
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_hx_attention).visibility)

        // report opens the report screen; the blacklist is stored after the confirmation
        val menu = page.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(2)
        // The menu dialog is opened once for the report row; it is opened a second time below to
        // reach the blacklist row.
        val report = opened<Activity>(page) {
            menu.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_report).performClick()
        }
        assertTrue(report is ReportActivity)
        menu.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_blank).performClick()
        confirmTip()
        awaitMain { ShadowToast.getTextOfLatestToast() == "成功加入黑名单" }
        // The block row records the viewer in userId and the blocked member in blockUserId.
        assertTrue(StandIn.server.table("blocks").any { it["userId"].toString() == "$me" && it["blockUserId"].toString() == "$other" })
    }

    @Test
    fun followersAndFollowingListsToggleTheFollow() {
        // star is followed by fan and is the current member when this returns.
        val (star, fan) = followedBy("13900090021", "13900090022")
        val mine = mine()
        val v = mine.requireView()
        awaitMain { v.text(R.id.tv_fans_num) == "1 粉丝" }

        // Clicking the fans count on my page opens the fans list for the current member.
        val fans: FansAndAttentionActivity = opened(mine.requireActivity()) { v.findViewById<View>(R.id.tv_fans_num).performClick() }
        val rcv = fans.findViewById<RecyclerView>(R.id.rcv)
        awaitMain { rcv.rowsWith(R.id.tv_user_name).size == 1 }
        var row = rcv.rowsWith(R.id.tv_user_name).single()
        assertEquals("用户0022", row.text(R.id.tv_user_name))
        // Following the fan back turns the row into its mutual state.
        row.findViewById<View>(R.id.tv_add_attention).performClick()
        awaitMain { rcv.rowsWith(R.id.btn_mutual_attention_ll).single().findViewById<View>(R.id.btn_mutual_attention_ll).visibility == View.VISIBLE }

        // my following list shows the fan as mutual; unfollowing there empties it
        val following: FansAndAttentionActivity = opened(mine.requireActivity()) { v.findViewById<View>(R.id.tv_attention_num).performClick() }
        val list = following.findViewById<RecyclerView>(R.id.rcv)
        awaitMain { list.rowsWith(R.id.tv_user_name).size == 1 }
        row = list.rowsWith(R.id.tv_user_name).single()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btn_mutual_attention_ll).visibility)
        row.findViewById<View>(R.id.btn_mutual_attention_ll).performClick()
        confirmTip()
        awaitMain { list.rowsWith(R.id.tv_user_name).isEmpty() }
        // Once star unfollows, no active row may remain with the fan as u1 and star as u2.
        assertTrue(StandIn.server.table("follows").none { it["u1"].toString() == "$fan" && it["u2"].toString() == "$star" && it["status"].toString() == "1" })
    }

    @Test
    fun myPageShowsProfileTagsCountsAndBadgesOfAUserAndTheTellerApplication() {
        val (me, _) = followedBy("13900090031", "13900090032")
        // The motto is written straight into the users table, so my page must read it back from
        // the server.
        StandIn.server.set("users", me, "motto", "心想事成")
        call(UserPresenter(), 10006, { attachView(it) }) { saveUserTags(UserTags(listOf(UserTag("自由人", "乐观", 1)))) }
        // The order created here is what later shows as the "1" in the pending-bill count.
        call(AugursPresenter(), 10421, { attachView(it) }) { createOrder(1, 1, 1) }

        val mine = mine()
        val v = mine.requireView()
        awaitMain {
            // The test waits on several texts at once, because any one of them could appear before
            // the others.
            v.text(R.id.tv_fans_num) == "1 粉丝" && v.text(R.id.tv_bill_to_pay_count) == "1" &&
                v.text(R.id.tv_msg_unread).isNotEmpty() &&
                (v.findViewById<ViewGroup>(R.id.layout_random).getChildAt(1) as TextView).text == "乐观"
        }
        assertEquals("用户0031", v.text(R.id.tv_username))
        assertEquals("心想事成", v.text(R.id.tv_user_sign))
        assertEquals("0 关注", v.text(R.id.tv_attention_num))
        assertEquals("1", v.text(R.id.tv_bill_to_pay_count))
        // two notices for everybody and the new fan's
        assertEquals("3", v.text(R.id.tv_msg_unread))
        // a user's menu: no online switch, teller rows or badges without orders, the teller application shown
        assertTrue(v.findViewById<View>(R.id.tv_bill_to_pay_count).isShown)
        // Mapping the five views to isShown and taking distinct gives [false] only when every one
        // of them is hidden; a single shown view would add true to the list.
        assertEquals(listOf(false), listOf(R.id.layout_online, R.id.tag_user_role, R.id.layout_augurs, R.id.layout_income, R.id.tv_bill_in_ask_count).map { v.findViewById<View>(it).isShown }.distinct())
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.layout_augur).visibility)
        listOf(R.id.layout_msg to MsgActivity::class.java, R.id.layout_universe to MyUniverseActivity::class.java,
            R.id.layout_favor to MyFavorActivity::class.java, R.id.layout_collection to MyCollectActivity::class.java,
            R.id.layout_augur to WebActivity::class.java).forEach { (id, screen) ->
            drain(mine.requireActivity())
            v.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(mine.requireActivity()).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aTellerSeesTheTellerMenu() {
        val me = member("13900090033")
        // A rule row with status 1 and online 1 for this member is what turns my page into the
        // teller's menu.
        StandIn.server.insert("rules", mapOf("userId" to me, "status" to 1, "ruleContent" to "1", "sort" to 1, "online" to 1, "remark" to "卜者"))
        val v = mine().requireView()
        // the menu is a user's until getUserRules answers
        awaitMain { v.findViewById<View>(R.id.layout_augur).visibility == View.GONE }
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.layout_online).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.layout_income).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.layout_coupon).visibility)
        assertEquals("在线", v.text(R.id.btn_fun1))
    }

    @Test
    fun outOfProfileTheMenuAsksToCompleteIt() {
        // logIn is used here instead of member, and the account's profile is never completed.
        drain(logIn("13900090034"))
        val mine = mine()
        drain(mine.requireActivity())
        mine.requireView().findViewById<View>(R.id.layout_favor).performClick()
        // The favor row leads to the profile-completion screen instead of the favor list.
        assertEquals(CompleteInfoForUser::class.java.name, shadowOf(mine.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun myTalksTimelineLoadsItsNextPageAndLikes() {
        member("13900090041")
        // Eleven talks are posted, one more than the first page shows: the list holds 10 rows
        // until pullUp brings in the 11th.
        val ids = (1..11).map { post("小宇宙 $it") }
        val mine = mine()
        val universe: MyUniverseActivity = opened(mine.requireActivity()) { mine.requireView().findViewById<View>(R.id.layout_universe).performClick() }
        val rcv = universe.findViewById<RecyclerView>(R.id.rcv)
        awaitMain { rcv.rowsWith(R.id.ll_like).size == 10 }
        rcv.pullUp()
        awaitMain { rcv.rowsWith(R.id.ll_like).size == 11 }
        rcv.rowsWith(R.id.ll_like).first().findViewById<View>(R.id.ll_like).performClick()
        // The first row is the newest talk, so liking it must store a vote whose targetId is the
        // last posted id.
        awaitMain { StandIn.server.table("votes").any { it["targetId"].toString() == "${ids.last()}" && it["voteStatus"].toString() == "1" } }
    }

    @Test
    fun talksILikedLoadTheirNextPageFromTheLikes() {
        member("13900090051")
        (1..6).map { post("喜欢 $it") }.forEach { like(it) }
        // a pull before the first page has arrived only closes the footer
        Robolectric.buildActivity(MyFavorActivity::class.java).create().get().findViewById<RecyclerView>(R.id.rcv).pullUp()
        val mine = mine()
        val favor: MyFavorActivity = opened(mine.requireActivity()) { mine.requireView().findViewById<View>(R.id.layout_favor).performClick() }
        val rcv = favor.findViewById<RecyclerView>(R.id.rcv)
        // Six liked talks load as a first page of 5 rows. The first pull adds the 6th, and the
        // second pull finds nothing more and shows the toast.
        awaitMain { rcv.rowsWith(R.id.tv_nickname).size == 5 }
        rcv.pullUp()
        awaitMain { rcv.rowsWith(R.id.tv_nickname).size == 6 }
        rcv.pullUp()
        awaitMain { ShadowToast.getTextOfLatestToast() == "没有更多数据" }
    }

    @Test
    fun collectedArticlesLoadTheirNextPageFromTheCollections() {
        member("13900090061")
        // the operators publish three more articles for the while of this test
        val added = (1..3).map {
            StandIn.server.insert("articles", mapOf("articleTypeId" to 1, "headline" to "收藏 $it", "content" to "<p>$it</p>", "bannerUrl" to "",
                "style" to 1, "status" to 1, "isStick" to 0, "startTime" to "2024-01-01 00:00:00", "endTime" to "2099-12-31 23:59:59"))
        }
        try {
            (listOf<Any>(1, 2, 3) + added).forEach { id -> square(10128) { addCollections(id.toString().toInt(), 4, 1) } }
            val mine = mine()
            val collect: MyCollectActivity = opened(mine.requireActivity()) { mine.requireView().findViewById<View>(R.id.layout_collection).performClick() }
            val rcv = collect.findViewById<RecyclerView>(R.id.rcv)
            // The first page shows 5 of the six collections, and the pull below adds the 6th.
            awaitMain { rcv.rowsWith(R.id.tv_collect_title).size == 5 }
            rcv.pullUp()
            awaitMain { rcv.rowsWith(R.id.tv_collect_title).size == 6 }
            val article = opened<Activity>(collect) { rcv.rowsWith(R.id.tv_collect_title).first().performClick() }
            assertTrue(article is ArticleDetailsActivity)
        } finally {
            // The finally block sets the added articles' status to 0 even when an assertion above
            // fails.
            added.forEach { StandIn.server.set("articles", it, "status", 0) }
        }
    }

    @Test
    fun mCircleTabShowsMyTalksAndItsModulesOpenNewFansAndInteractions() {
        followedBy("13900090071", "13900090072")
        post("M圈的动态")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val circle = MCircleFragment()
        // commitNow attaches the fragment at once, so requireView and the child fragments can be
        // used on the next lines.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, circle).commitNow()
        val v = circle.requireView()
        val tab1 = circle.childFragmentManager.fragments.filterIsInstance<MTab1Fragment>().single()
        // settle is used instead of awaitMain because this tab keeps posting layout work, which
        // leaves the main looper never idle.
        settle { v.text(R.id.tv_fans_num) == "1 粉丝" && tab1.requireView().findViewById<RecyclerView>(R.id.rcv).rowsWith(R.id.ll_like).size == 1 }
        assertEquals("用户0071", v.text(R.id.tv_username))
        // taken off the window: its header lays itself out again on every frame
        (v.parent as ViewGroup).removeView(v)

        // the user's labels float inside the header, clear of its edges and its top-left corner
        val labels = v.findViewById<RandomLayoutView>(R.id.randomLayout)
        labels.setDatas(mutableListOf("星座", "塔罗牌", "情感"))
        // The labels are measured and laid out at exactly 360 by 120, so every drawn box must fit
        // within those bounds.
        labels.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        labels.layout(0, 0, 360, 120)
        val boxes = mutableListOf<RectF>()
        // The canvas draws nothing; its drawRoundRect override only records each label's box.
        val canvas = object : Canvas(Bitmap.createBitmap(360, 120, Bitmap.Config.ARGB_8888)) {
            override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) { boxes.add(RectF(left, top, right, bottom)) }
        }
        // Drawing 20 times collects the label positions from many frames, not from one.
        repeat(20) { labels.draw(canvas) }
        // More than 20 boxes means more than one label per draw on average. Every box must end
        // before 360 and 120, and none may start inside the 50 by 30 corner at the top left.
        assertTrue(boxes.size > 20 && boxes.all { it.right < 360 && it.bottom < 120 && !(it.left < 50 && it.top < 30) })

        val modules = circle.childFragmentManager.fragments.filterIsInstance<MTab2Fragment>().single().requireView().findViewById<RecyclerView>(R.id.rcv)
        // Rows 1, 2 and 3 of the modules list open the new-fans list, the interactions screen and
        // the divination screen.
        val newFans: FansAndAttentionActivity = opened(host) { modules.rows()[1].performClick() }
        val rcv = newFans.findViewById<RecyclerView>(R.id.rcv)
        awaitMain { rcv.rowsWith(R.id.tv_user_name).size == 1 }
        // The new-fans list shows the one member who follows the current user.
        assertEquals("用户0072", rcv.rowsWith(R.id.tv_user_name).single().text(R.id.tv_user_name))
        assertTrue(opened<Activity>(host) { modules.rows()[2].performClick() } is MyInteractionActivity)
        assertTrue(opened<Activity>(host) { modules.rows()[3].performClick() } is MyDivinationActivity)
    }
}
