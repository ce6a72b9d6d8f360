/*
 * Drives the square feed, posting talks with pictures, voice, video or a tarot result, the topic
 * screens, the following tab and the location screen, checking both the rows shown and the talks
 * table of StandIn.server. Screens are built with launch(), which lays them out at 1080 by 1920
 * before the main looper runs, and screens they start are followed with opened(from, cls), which
 * reads the starting screen's own queue. Rows are read through texts() and checked for widget
 * types with find(), and feed() waits until the square list holds more than three rows. Results
 * between screens are handed over by hand with receiveResult, so each screen that returns a choice
 * is followed by that call on the screen that asked.
 */
package com.norvetia.muma

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.location.APSService
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.activity.LocationActivity
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.activity.PublishDynamicActivity
import com.norvetia.muma.view.activity.TopicDetailsActivity
import com.norvetia.muma.view.activity.TopicSquareActivity
import com.norvetia.muma.view.activity.fortuneteller.MyUniverseActivity
import com.norvetia.muma.view.activity.general.H5Activity
import com.norvetia.muma.view.fragment.KursaalFragment
import com.norvetia.muma.view.fragment.KursaalTab1Fragment
import com.norvetia.muma.view.fragment.KursaalTab3Fragment
import com.norvetia.muma.view.fragment.MineFragment
import com.norvetia.muma.view.widget.panel.audio.AudioPanel
import com.norvetia.muma.view.widget.talkview.AudioView
import com.norvetia.muma.view.widget.talkview.ImageGridView
import com.norvetia.muma.view.widget.talkview.VideoView
import com.norvetia.uilibrary.recycleView.wrap.WrapRecyclerView
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_publish_dynamic.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The square feed, posting a talk, topics, the following feed, the location. */
@RunWith(RobolectricTestRunner::class)
class SquareJobsTest {

    @get:Rule
    val process = AppProcess()

    /**
     * last() takes the newest matching row and throws if the talk was never stored.
     */
    private fun talk(content: String) = StandIn.server.table("talks").last { it["content"] == content }

    private fun publishFromSquare(main: MainActivity): PublishDynamicActivity {
        // The floating button of the square tab opens the publish screen.
        main.kursaalTab<KursaalTab1Fragment>().view!!.findViewById<View>(R.id.rl_float_public_dynamic).performClick()
        return opened(main, PublishDynamicActivity::class.java)
    }

    private fun PublishDynamicActivity.send() {
        // Toolbar item tag 2 sends; the helper then waits for the screen to finish and checks the
        // success toast, so it fails if the post is refused.
        ctb.getViewByTag(2).performClick()
        awaitMain { isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun squareFeedShowsTodaysTopicBannerAndTalksAndLikesComeBackCounted() {
        member("13900100001")
        val main = launch(MainActivity::class.java)
        val feed = main.feed()
        // Row 1 of the feed holds today's topic and the banner, both filled by separate answers,
        // hence the wait on both.
        val header = feed.rows()[1]
        awaitMain { header.findViewById<TextView>(R.id.tv_topic_title).text.isNotEmpty() && header.bannerShown() }
        assertEquals("晒晒你的幸运物", header.findViewById<TextView>(R.id.tv_topic_title).text.toString())
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.banner_container).visibility)
        drain(main)
        header.bannerList().rows()[0].findViewById<View>(R.id.image).performClick()
        // A banner click starts a screen whose "url" extra must be a web address.
        val page = shadowOf(main).nextStartedActivity.getStringExtra("url")!!
        assertTrue(page, page.startsWith("http"))
        // the newest five live talks, each with its topic and pictures
        val newest = StandIn.server.table("talks").filter { it["status"] == 1L }
            .sortedWith(compareBy<Map<String, Any>>({ it["createTime"].toString() }, { it["id"] as Long }).reversed()).take(5)
        // The first two rows and the last are not talks; dropping them leaves the talk rows in
        // display order.
        val rows = feed.rows().drop(2).dropLast(1)
        // Each row is mapped to the expected content it shows, so order counts: if the expected
        // order is A then B but the rows show B then A, the lists differ and the test fails.
        assertEquals(newest.map { it["content"] }, rows.map { r -> newest.map { it["content"] }.first { it in r.texts() } })
        newest.forEachIndexed { i, t ->
            if (t["topicName"] != "") assertTrue("#${t["topicName"]}#" in rows[i].texts())
            // find() gives a Boolean, so a picture grid must be present exactly when the talk's
            // type is 2.
            assertEquals(t["type"] == 2L, rows[i].find<ImageGridView>())
        }

        val first = newest[0]
        rows[0].findViewById<View>(R.id.ll_like).performClick()
        // The like is counted on the server before the feed is reloaded.
        awaitMain { talk(first["content"] as String)["voteSum"] == first["voteSum"] as Long + 1 }
        // A fresh main screen reads the talk again, so the count and the selected heart come from
        // the server, not from the clicked row.
        val again = launch(MainActivity::class.java).feed().rowWith(first["content"] as String)
        assertEquals("${first["voteSum"] as Long + 1}", again.findViewById<TextView>(R.id.tv_like_num).text.toString())
        assertTrue(again.findViewById<View>(R.id.iv_like).isSelected)

        // pulled down at the top, the feed loads again
        post("刚发的一条")
        // A press at y 100, a move to y 1000 and a release there: a 900-pixel pull from the top of
        // the list.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)
            .forEach { (action, y) -> feed.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, 100f + y, 0)) }
        awaitMain { feed.rows().any { "刚发的一条" in it.texts() } }
    }

    @Test
    fun aGuestWhoLikesIsSentToLogIn() {
        StandIn.server
        val main = launch(MainActivity::class.java)
        // Counted before the click, so the check after it shows that a guest's like stores no
        // vote.
        val votes = StandIn.server.table("votes").size
        // Row 2 is the first talk row, after the two header rows.
        main.feed().rows()[2].findViewById<View>(R.id.ll_like).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(votes, StandIn.server.table("votes").size)
    }

    @Test
    fun postFromTheSquareWithPicturesTopicLocationAnonymouslyReachesTheFeedAndTheTopic() {
        member("13900100002")
        val main = launch(MainActivity::class.java)
        val feed = main.feed()
        val publish = publishFromSquare(main)
        publish.edit_content.setText("四叶草和塔罗")
        publish.tv_pick_photo.performClick()
        val pick = shadowOf(publish).nextStartedActivityForResult
        // The picker is asked for at most nine pictures.
        assertEquals(9, pick.intent.getIntExtra("maxNum", 0))
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("images", arrayListOf(picture("a"), picture("b"))))
        publish.rl_item_topic.performClick()
        val topics = opened(publish, TopicSquareActivity::class.java)
        val topicList = topics.findViewById<RecyclerView>(R.id.rcv)
        // The topic list has loaded when it holds three topics.
        awaitMain { topics.datas.size == 3 }
        topicList.rowWith("塔罗日记").performClick()
        // The topic screen's choice is handed back to the publish screen by hand, using the result
        // it set when finishing.
        shadowOf(publish).receiveResult(shadowOf(publish).nextStartedActivityForResult.intent, shadowOf(topics).resultCode, shadowOf(topics).resultIntent)
        assertEquals("#塔罗日记#", publish.tv_topic.text.toString())
        // the place LocationActivity hands back when the AMap SDK has a fix (none can be had here: see j64)
        publish.rl_item_location.performClick()
        grantLastPermissionRequest(publish)
        // The location screen's answer is given directly under "data".
        shadowOf(publish).receiveResult(shadowOf(publish).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", "西湖"))
        publish.cb_anon.isChecked = true
        publish.send()

        val t = talk("四叶草和塔罗")
        // Type 2 is a picture talk; the topic id and name, the place and the anonymous flag 1 are
        // stored as sent.
        assertEquals(listOf(2L, 3L, "塔罗日记", "西湖", 1L), listOf(t["type"], t["topicId"], t["topicName"], t["location"], t["anon"]))
        assertEquals(2, (t["extList"] as List<*>).size)
        // Counted to be exactly one, so the new talk must not appear twice after the feed
        // refreshes.
        awaitMain { feed.rows().count { "四叶草和塔罗" in it.texts() } == 1 }
        // refreshed in place: one page of talks, not the old rows with the new ones after them
        assertEquals(minOf(5, StandIn.server.table("talks").count { it["status"] == 1L }), feed.rows().size - 3)
        feed.rows()[1].findViewById<View>(R.id.ll_topic_square).performClick()
        val square = opened(main, TopicSquareActivity::class.java)
        awaitMain { square.datas.size == 3 }
        square.findViewById<RecyclerView>(R.id.rcv).rowWith("塔罗日记").performClick()
        val topic = opened(square, TopicDetailsActivity::class.java).findViewById<RecyclerView>(R.id.rcv)
        awaitMain { topic.rows().any { "四叶草和塔罗" in it.texts() } }
        // In the author's own feed the talk still shows the author's name.
        assertTrue("用户0002" in feed.rowWith("四叶草和塔罗").texts())

        // another member sees the talk without its author's name or page
        member("13900100012")
        val other = launch(MainActivity::class.java)
        val row = other.feed().rowWith("四叶草和塔罗")
        // To another member the talk shows the anonymous name.
        assertEquals("匿名用户", row.findViewById<TextView>(R.id.tv_nick_name).text.toString())
        drain(other)
        row.findViewById<View>(R.id.iv_user_head).performClick()
        val page = opened(other, AnotherMCircleActivity::class.java)
        // The author's page is opened with user id 0, not the author's id.
        assertEquals(0, page.intent.getIntExtra("userId", -1))
        // user 0 is no one: the page shows neither the viewer nor the author
        settle()
        val shown = page.window.decorView.texts()
        assertTrue(shown.none { "用户0012" in it || "用户0002" in it })
    }

    @Test
    fun voiceClipPostedFromATopicReachesTheOpenTopic() {
        member("13900100003")
        val main = launch(MainActivity::class.java)
        // Row 1 is the header with today's topic card.
        val today = main.feed().rows()[1]
        awaitMain { today.findViewById<TextView>(R.id.tv_topic_title).text.isNotEmpty() }
        today.findViewById<View>(R.id.card_topic_recommend_top).performClick()
        val topic = opened(main, TopicDetailsActivity::class.java)
        val list = topic.findViewById<RecyclerView>(R.id.rcv)
        // In the topic screen row 1 is the topic's header; its join button starts the publish
        // screen with the topic set.
        awaitMain { list.rows()[1].findViewById<TextView>(R.id.tv_topic_title).text.isNotEmpty() }
        list.rows()[1].findViewById<View>(R.id.ll_join_topic).performClick()
        val publish = opened(topic, PublishDynamicActivity::class.java)
        assertEquals("#晒晒你的幸运物#", publish.tv_topic.text.toString())
        publish.edit_content.setText("听听我的幸运铃铛")
        publish.tv_record_audio.performClick()
        // Recording needs the microphone permission, which is granted after the click asked for
        // it.
        grantLastPermissionRequest(publish)
        record(publish.audioPanel)
        publish.send()

        val t = talk("听听我的幸运铃铛")
        // Type 1 is a voice talk, posted to topic 1.
        assertEquals(listOf(1L, 1L), listOf(t["type"], t["topicId"]))
        val ext = (t["extList"] as List<*>)[0] as Map<*, *>
        // The clip is stored as a .wav file with a length of at least one second.
        assertTrue(ext["extUrl"].toString().endsWith(".wav") && ext["extTime"] as Long >= 1)
        awaitMain { list.rows().any { "听听我的幸运铃铛" in it.texts() } }
        assertTrue(list.rowWith("听听我的幸运铃铛").find<AudioView>())
    }

    @Test
    fun videoPostedFromMyTimelineReachesTheTimeline() {
        member("13900100004")
        val main = launch(MainActivity::class.java)
        main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first()
            .view!!.findViewById<View>(R.id.layout_universe).performClick()
        val universe = opened(main, MyUniverseActivity::class.java)
        val timeline = universe.findViewById<RecyclerView>(R.id.rcv)
        timeline.rows()[1].performClick()
        val publish = opened(universe, PublishDynamicActivity::class.java)
        publish.edit_content.setText("海边的视频")
        publish.tv_take_video.performClick()
        grantLastPermissionRequest(publish)
        val camera = shadowOf(publish).nextStartedActivityForResult
        // the clip the camera screen recorded; the decoder's answers for it
        val clip = File(RuntimeEnvironment.getApplication().cacheDir, "clip.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }.path
        // The decoder reports 15300 ms for the clip, and its frame at time 1 is a 32 by 24 bitmap
        // that becomes the cover.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "15300")
        ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888))
        shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("videoUrl", clip))
        // The video container shows once the camera's result is in.
        assertEquals(View.VISIBLE, publish.ll_video_container.visibility)
        publish.send()

        val ext = (talk("海边的视频")["extList"] as List<*>)[0] as Map<*, *>
        // Type 3 is a video; 15300 ms is stored as 15 seconds, the fraction dropped.
        assertEquals(listOf(3L, 15L), listOf(talk("海边的视频")["type"], ext["extTime"]))
        // The clip keeps its own file name, and the cover's address points under /files/.
        assertTrue(ext["extUrl"].toString().endsWith("clip.mp4") && ext["extFaceUrl"].toString().contains("/files/"))
        awaitMain { timeline.rows().any { "海边的视频" in it.texts() } }
        assertTrue(timeline.rowWith("海边的视频").find<VideoView>())
    }

    @Test
    fun emptyPostsAndTwoKindsOfAttachmentAreRefused() {
        member("13900100005")
        val publish = publishFromSquare(launch(MainActivity::class.java))
        val talks = StandIn.server.table("talks").size
        // Sending with no text shows a toast and stores nothing.
        publish.ctb.getViewByTag(2).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        publish.tv_pick_photo.performClick()
        shadowOf(publish).receiveResult(shadowOf(publish).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("images", arrayListOf(picture("c"))))
        publish.tv_record_audio.performClick()
        // With a picture already chosen, asking for a voice clip is refused and the audio panel
        // stays hidden.
        assertEquals("图片、语音、视频只能选择一种", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, publish.audioPanel.visibility)
        assertEquals(talks, StandIn.server.table("talks").size)
    }

    /**
     * peekNextStartedActivity does not consume the queue, so this only checks that nothing was
     * started.
     */
    private fun assertFalseStarted(a: Activity) = assertNull(shadowOf(a).peekNextStartedActivity())

    @Test
    fun tarotResultIsSharedToTheSquareUnderTheTarotTopic() {
        member("13900100006")
        val main = launch(MainActivity::class.java)
        H5Activity.start(main, "?page=taro", "{}", true)
        val h5 = opened(main, H5Activity::class.java)
        // A 20 by 20 PNG, sent as a base64 data address the way the page sends it.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val share = JSONObject().put("action", "shareTarot").put("actionDetail", JSONObject()
            .put("imgBase64", "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP))
            .put("question", "这次考试能顺利通过吗？"))
        // Calls the bridge handler as the page would, with a shareTarot action carrying the image
        // and the question.
        h5.findViewById<BridgeWebView>(R.id.h5Web).dispatchToHandler("Muma_JS_Handler", share.toString()) { }
        awaitMain { shadowOf(h5).peekNextStartedActivity() != null }
        val publish = opened(h5, PublishDynamicActivity::class.java)
        // The question is put into the text followed by a line break, which is part of the stored
        // content.
        assertEquals("这次考试能顺利通过吗？\n", publish.edit_content.text.toString())
        assertEquals("#塔罗日记#", publish.tv_topic.text.toString())
        publish.rl_item_topic.performClick()
        // The tarot topic is fixed: tapping the topic item starts nothing.
        assertFalseStarted(publish)
        publish.send()

        val t = talk("这次考试能顺利通过吗？\n")
        // Compared as text so Long values and the Int size print alike: type 2, topic 3, access
        // type 4 and one attachment.
        assertEquals("[2, 3, 4, 1]", listOf(t["type"], t["topicId"], t["accessType"], (t["extList"] as List<*>).size).toString())
    }

    @Test
    fun topicSquareAndTopicDetailWithItsTalksAndLikes() {
        member("13900100007")
        val main = launch(MainActivity::class.java)
        main.feed().rows()[1].findViewById<View>(R.id.ll_topic_square).performClick()
        val square = opened(main, TopicSquareActivity::class.java)
        awaitMain { square.datas.size == 3 }
        // Read before the click so the count shown can be checked against it.
        val clicks = StandIn.server.table("topics").first { it["id"] == 1L }["clickSum"] as Long
        square.findViewById<RecyclerView>(R.id.rcv).rowWith("晒晒你的幸运物").performClick()
        val details = opened(square, TopicDetailsActivity::class.java)
        val list = details.findViewById<RecyclerView>(R.id.rcv)
        // the talks and the topic's header come in two answers
        awaitMain { list.rows().any { "今天在路上捡到一片四叶草！" in it.texts() } && list.rows()[1].findViewById<TextView>(R.id.tv_topic_title).text.isNotEmpty() }
        val header = list.rows()[1]
        assertEquals("#晒晒你的幸运物#", header.findViewById<TextView>(R.id.tv_topic_title).text.toString())
        // The reading count shown is the stored clickSum plus one for this visit plus 300: with
        // clickSum 12 it reads 313.
        assertTrue(header.findViewById<TextView>(R.id.tv_topic_details).text.startsWith("阅读 ${clicks + 1 + 300} "))
        // A talk of another topic is not listed under this one.
        assertTrue(list.rows().none { "加班到深夜，射手座也想出去玩。" in it.texts() })
        val votes = talk("今天在路上捡到一片四叶草！")["voteSum"] as Long
        list.rowWith("今天在路上捡到一片四叶草！").findViewById<View>(R.id.ll_like).performClick()
        awaitMain { talk("今天在路上捡到一片四叶草！")["voteSum"] == votes + 1 }
    }

    @Test
    fun followingTabShowsOnlyTalksOfPeopleFollowed() {
        val me = member("13900100008")
        // The square helper with addFollowing makes this member follow user 1; the follows row is
        // awaited before the screen is launched.
        square(10111) { addFollowing(me, 1, 0) }
        awaitMain { StandIn.server.table("follows").any { it["u2"] == me.toLong() && it["u1"] == 1L && it["status"] == 1L } }
        val main = launch(MainActivity::class.java)
        val kursaal = main.supportFragmentManager.fragments.filterIsInstance<KursaalFragment>().first()
        assertTrue("关注" in kursaal.view!!.findViewById<View>(R.id.tab_layout).texts())
        // Page 2 of the square's pager is the following tab, KursaalTab3Fragment.
        kursaal.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val feed = main.kursaalTab<KursaalTab3Fragment>().view!!.findViewById<RecyclerView>(R.id.rcv)
        awaitMain { feed.rows().any { "今日塔罗：星星牌，保持希望。" in it.texts() } && feed.rows()[1].bannerShown() }
        // A talk by someone not followed is left out of this tab.
        assertTrue(feed.rows().none { "今天在路上捡到一片四叶草！" in it.texts() })
        assertEquals(View.VISIBLE, feed.rows()[1].findViewById<View>(R.id.banner_container).visibility)
    }

    @Test
    fun locationScreenRunsTheAmapSdkAndHandsBackTheChoice() {
        member("13900100009")
        val publish = publishFromSquare(launch(MainActivity::class.java))
        publish.rl_item_location.performClick()
        grantLastPermissionRequest(publish)
        val request = shadowOf(publish).nextStartedActivityForResult
        // The publish screen asks for the location with request code 9001.
        assertEquals(9001, request.requestCode)
        val location = launch(LocationActivity::class.java, request.intent)
        // no cell, WiFi or network here: the SDK answers its error 13 and the screen says so
        awaitMain { ShadowToast.getTextOfLatestToast() == "定位失败" }
        // what the SDK reads from the app on a phone: its key and its service
        assertNotNull(location.packageManager.getApplicationInfo(location.packageName, PackageManager.GET_META_DATA).metaData.getString("com.amap.api.v2.apikey"))
        // getServiceInfo throws when the manifest declares no such service, so this line fails
        // without it.
        location.packageManager.getServiceInfo(ComponentName(location, APSService::class.java), 0)
        // Choosing not to show a place finishes the screen with a result that leaves the publish
        // screen's location empty.
        location.findViewById<View>(R.id.tv_no_show).performClick()
        assertTrue(location.isFinishing)
        shadowOf(publish).receiveResult(request.intent, shadowOf(location).resultCode, shadowOf(location).resultIntent)
        assertEquals("", publish.tv_location.text.toString())
    }

    @Test
    fun feedListsFollowTheirRowsWhenSeveralAreInsertedChangedOrRemovedAtOnce() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val items = mutableListOf("a", "b")
        val inner = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { (holder.itemView as TextView).text = items[position] }
            override fun getItemCount() = items.size
        }
        // With no item animator the changes show as soon as the looper runs; the header sits
        // before the adapter's items.
        val list = WrapRecyclerView(host).apply { layoutManager = LinearLayoutManager(host); itemAnimator = null; adapter = inner; addHeaderView(TextView(host).apply { text = "head" }) }
        host.setContentView(list)
        fun shown(): List<String> { shadowOf(Looper.getMainLooper()).idle(); return list.rows().map { (it as TextView).text.toString() } }
        assertEquals(listOf("head", "a", "b"), shown())
        // Three rows inserted at adapter position 0 appear after the header, not before it.
        items.addAll(0, listOf("x", "y", "z")); inner.notifyItemRangeInserted(0, 3)
        assertEquals(listOf("head", "x", "y", "z", "a", "b"), shown())
        items.replaceAll { it.uppercase() }; inner.notifyItemRangeChanged(0, 5)
        assertEquals(listOf("head", "X", "Y", "Z", "A", "B"), shown())
        // subList(1, 4) is Y, Z and A, so [X, Y, Z, A, B] becomes [X, B] and positions 1 to 3 are
        // reported removed.
        items.subList(1, 4).clear(); inner.notifyItemRangeRemoved(1, 3)
        assertEquals(listOf("head", "X", "B"), shown())
    }
}

// ---- helpers shared by SquareJobsTest and TalkJobsTest

/**
 * Starts the screen and lays it out once before the main looper runs what the stand-in answered:
 * a phone draws its first frame long before an answer comes, and the list headers are bound then.
 */
internal fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
    // postCreate and resume run before the window is visible, so the measure and layout below
    // happen on a screen that is resumed but not yet shown.
    val c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume()
    c.get().window.decorView.run {
        // Fixed phone-sized bounds, so lists lay out their rows and headers.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }
    // visible() attaches the window; the looper tasks queued so far run after this.
    return c.visible().get()
}

/** The screen [from] just started, which must be a [cls], started with the app's own Intent. */
internal fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
    // Reads the started queue of from, not the application's, and consumes that Intent; a null
    // queue fails on the next line.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return launch(cls, intent)
}

/**
 * Depth first, in child order; EditText is a TextView, so typed text is included, and views of
 * other kinds add nothing.
 */
internal fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * reified lets a call name the widget type, as in find<AudioView>(); the view itself counts as
 * well as its descendants.
 */
internal inline fun <reified T : View> View.find(): Boolean = has(T::class.java)

internal fun View.has(cls: Class<*>): Boolean =
    cls.isInstance(this) || this is ViewGroup && (0 until childCount).any { getChildAt(it).has(cls) }

/** The list header's banner: the list the banner layout holds. */
internal fun View.bannerList() = findViewById<ViewGroup>(R.id.banner_layout).getChildAt(0) as RecyclerView

/** The list header's banner has its adapter (the advertising answer came). */
internal fun View.bannerShown() = bannerList().adapter != null

/**
 * Throws NoSuchElementException if no row shows the text.
 */
internal fun RecyclerView.rowWith(text: String) = rows().first { text in it.texts() }

internal inline fun <reified T : Fragment> MainActivity.kursaalTab(): T =
    supportFragmentManager.fragments.filterIsInstance<KursaalFragment>().first().childFragmentManager.fragments.filterIsInstance<T>().first()

/** The square feed of the main screen, once its talks are in. */
internal fun MainActivity.feed(): RecyclerView =
    kursaalTab<KursaalTab1Fragment>().view!!.findViewById<RecyclerView>(R.id.rcv).also { f -> awaitMain { f.rows().size > 3 } }

/**
 * Records a clip of two seconds with the panel, as a user taps record, pause, stop and use it. The
 * microphone is a 440 Hz tone read at the pace of a real one (8 kHz, stereo, 16 bit).
 */
internal fun record(panel: AudioPanel) {
    // Counts 16-bit values across calls, so the tone continues where the last read stopped.
    var sample = 0L
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
            // Eight thousand frames a second, two channels, two bytes each make 32000 bytes a
            // second: a 3200-byte read sleeps 100 ms.
            Thread.sleep(size * 1000L / 32000)
            // Steps over 16-bit pairs and stops one byte early so data[i + 1] stays inside the
            // requested range.
            for (i in offset until offset + size - 1 step 2) {
                // Halving the count gives both channels of a frame the same time index, so left
                // and right carry the same value; the amplitude is 8000.
                val v = (Math.sin(2 * Math.PI * 440 * (sample++ / 2) / 8000.0) * 8000).toInt()
                // Little endian: the low byte first, then the high byte.
                data[i] = v.toByte()
                data[i + 1] = (v shr 8).toByte()
            }
            // Every read reports the full size, so the recorder never sees a short read.
            return size
        }
    })
    panel.findViewById<View>(R.id.ll_click_recode).performClick()
    // Wall time on the test thread, matching the pace the source keeps.
    Thread.sleep(2000)
    // The panel shows the time as "2s"; the suffix is removed and the number must reach 2.
    awaitMain { panel.findViewById<TextView>(R.id.tv_audio_recode_time).text.removeSuffix("s").toString().toInt() >= 2 }
    panel.findViewById<View>(R.id.ll_click_recode_pause).performClick()
    panel.findViewById<View>(R.id.ll_click_recode_over).performClick()
    // Pause, stop and send in the order a user taps them; sending hands the clip to the publish
    // screen.
    panel.findViewById<View>(R.id.tv_send_audio).performClick()
}
