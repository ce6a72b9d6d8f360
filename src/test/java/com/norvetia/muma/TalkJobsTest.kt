/*
 * Robolectric tests of a talk's detail screen, comment and reply threads, articles and reports,
 * driven through real activities. A talk is opened by launching MainActivity and starting
 * StatusActivity, then waiting until the header row and the first comments are loaded. Each action
 * is checked twice: on the screen's RecyclerView rows and in StandIn.server's tables (talks,
 * comments, replies, follows, collections, reports). Sharing is checked through the fields Tencent
 * records for the last share call.
 */
package com.norvetia.muma

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.norvetia.muma.data.entity.LocalVideoModel
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.activity.ArticleDetailsActivity
import com.norvetia.muma.view.activity.EvaluateDetailsActivity
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.activity.PublishDynamicActivity
import com.norvetia.muma.view.activity.ReportActivity
import com.norvetia.muma.view.activity.StatusActivity
import com.norvetia.muma.view.fragment.KursaalFragment
import com.norvetia.muma.view.fragment.KursaalTab2Fragment
import com.norvetia.muma.view.widget.talkview.AudioView
import com.norvetia.muma.view.widget.talkview.ImageGridView
import com.norvetia.muma.view.widget.talkview.VideoView
import com.norvetia.uilibrary.toolbar.CommonToolBar
import com.tencent.tauth.Tencent
import kotlinx.android.synthetic.main.activity_status.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import java.io.File
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast

/** A talk's detail and its comments, a comment's replies, articles, reports. */
@RunWith(RobolectricTestRunner::class)
class TalkJobsTest {

    @get:Rule
    val process = AppProcess()

    /**
     * Returns the first row whose id equals id; first throws when no row matches, so a missing id
     * fails the test at once.
     */
    private fun row(table: String, id: Long) = StandIn.server.table(table).first { it["id"] == id }

    /** The talk's detail, started as the feed's rows start it (older talks sit further down the feed). */
    private fun openTalk(id: Long): StatusActivity {
        // Opening from MainActivity gives StatusActivity a caller, so opened can find it among
        // main's started activities.
        val main = launch(MainActivity::class.java)
        StatusActivity.start(main, id.toInt())
        return opened(main, StatusActivity::class.java).also { it.loaded(id) }
    }

    /** Waits for the talk itself (the header) and its first comments. */
    private fun StatusActivity.loaded(id: Long) = awaitMain {
        // Row 1 is the talk header; the wait ends once its nickname is filled, more than three
        // rows exist and, unless the talk has no comments, the empty-comments placeholder is gone.
        rcv.rows()[1].findViewById<TextView>(R.id.tv_nickname).text.isNotEmpty() && rcv.rows().size > 3 &&
            (row("talks", id)["commentSum"] == 0L || rcv.rows().none { "还没有人评论喔~" in it.texts() })
    }

    /** Hands the composer of [screen] pictures, as the picker it opened would. */
    private fun pickPictures(screen: Activity, vararg names: String) {
        // The composer must already have started the picker; otherwise
        // nextStartedActivityForResult is null and the test fails.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(6001, pick.requestCode)
        // The picked files go back as an "images" list with "type" 2, the form the composers read
        // for pictures.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("images", ArrayList(names.map { picture(it) })).putExtra("type", 2))
    }

    @Test
    fun talkDetailCommentLikeFollowAndShare() {
        // member returns the logged-in user's id, compared with server rows after toLong.
        val me = member("13900100101")
        val before = row("talks", 1)
        val status = openTalk(1)
        val header = status.rcv.rows()[1]
        assertTrue("今天在路上捡到一片四叶草！" in header.texts() && header.find<ImageGridView>())
        assertTrue(status.rcv.rows().any { "好幸运，沾沾喜气！" in it.texts() && "小鹿: 分你一半好运~" in it.texts() })
        assertEquals(View.GONE, status.ll_delete_operate.visibility)

        assertFalse(status.tv_send.isShown || status.circle_red_small.isShown) // shown once something is typed, the dot once a clip is recorded
        status.edit_content.setText("我也想要四叶草")
        assertTrue(status.tv_send.isShown)
        status.tv_send.performClick()
        awaitMain { status.rcv.rows()[2].texts().contains("我也想要四叶草") }
        // The header's count is expected to rise by one; for example, a commentSum of 3 before
        // must read "4".
        awaitMain { header.findViewById<TextView>(R.id.tv_comment_num).text == "${before["commentSum"] as Long + 1}" }

        header.findViewById<View>(R.id.ll_like).performClick()
        awaitMain { row("talks", 1)["voteSum"] == before["voteSum"] as Long + 1 }
        val comment = row("comments", 1)
        status.rcv.rowWith("好幸运，沾沾喜气！").findViewById<View>(R.id.ll_like).performClick()
        awaitMain { row("comments", 1)["voteSum"] == comment["voteSum"] as Long + 1 }

        header.findViewById<View>(R.id.tv_add_attention).performClick()
        awaitMain { header.findViewById<View>(R.id.tv_already_attention).visibility == View.VISIBLE }
        // The new follow row links the talk's author (user 2) to this member, with status 1.
        assertTrue(StandIn.server.table("follows").any { it["u1"] == 2L && it["u2"] == me.toLong() && it["status"] == 1L })

        // Toolbar tag 2 opens the share panel whose tiles are looked up by label.
        status.ctb.getViewByTag(2).performClick()
        // single fails if no tile or more than one tile carries the label.
        val tile = { label: String -> (0 until status.ll_share_container.childCount).map { status.ll_share_container.getChildAt(it) as TextView }.single { it.text == label } }
        tile("QQ空间").performClick()
        assertEquals("shareToQzone", Tencent.lastShareMethod)
        tile("QQ").performClick()
        assertEquals("shareToQQ", Tencent.lastShareMethod)
        assertEquals("http://www.share.example/h5/index.html#/talkDetails/1", Tencent.lastShareParams.getString("targetUrl"))
        // The title is "分享：" followed by the talk's text, two spaces and a picture marker.
        assertEquals("分享：今天在路上捡到一片四叶草！  [图片]", Tencent.lastShareParams.getString("title"))
    }

    @Test
    fun commentsWithPicturesAndWithAVoiceClip() {
        member("13900100102")
        val status = openTalk(2)
        // The permission request made when the screen opened is granted before the photo button is
        // used.
        grantLastPermissionRequest(status)
        status.iv_photo.performClick()
        pickPictures(status, "p1", "p2")
        status.tv_send.performClick()
        awaitMain { status.rcv.rows()[2].find<ImageGridView>() }
        val pictures = StandIn.server.table("comments").last { it["fromNickName"] == "用户0102" }
        // Type 2 with two attachments, one for each of the pictures p1 and p2.
        assertEquals("[2, 2]", listOf(pictures["type"], (pictures["commentExts"] as List<*>).size).toString())

        status.iv_audio.performClick()
        assertEquals(View.VISIBLE, status.audioPanel.visibility)
        record(status.audioPanel)
        // Once a voice clip is recorded, picking pictures is refused with a toast, so a comment
        // carries a clip or pictures, never both.
        status.iv_photo.performClick()
        assertEquals("暂不支持语音 + 图片", ShadowToast.getTextOfLatestToast())
        status.tv_send.performClick()
        awaitMain { status.rcv.rows()[2].find<AudioView>() }
        val voice = StandIn.server.table("comments").last { it["fromNickName"] == "用户0102" }
        assertEquals(1L, voice["type"])
        // The voice comment is type 1 and its uploaded file ends in .wav.
        assertTrue(voice["extUrls"].toString().endsWith(".wav"))
    }

    @Test
    fun videoCommentSendsItsCoverThenTheClip() {
        member("13900100107")
        val status = openTalk(3)
        status.iv_photo.performClick()
        val pick = shadowOf(status).nextStartedActivityForResult
        // A 2048-byte file, matching the size string passed to LocalVideoModel below.
        val clip = File(RuntimeEnvironment.getApplication().cacheDir, "reply.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }.path
        // Giving the clip a frame at time 1 lets the screen make a cover bitmap from it.
        ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888))
        // a picked video as this screen reads it (the app's own picker answers "暂不支持选择视频" for videos)
        shadowOf(status).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("type", 3).putExtra("video", LocalVideoModel("reply.mp4", clip, "2048", "15300", "mp4")))
        assertEquals(View.VISIBLE, status.ll_video_container.visibility)
        status.tv_send.performClick()
        awaitMain { status.rcv.rows()[2].find<VideoView>() }
        val c = StandIn.server.table("comments").last { it["fromNickName"] == "用户0107" }
        val ext = (c["commentExts"] as List<*>)[0] as Map<*, *>
        // Type 3 for video, and the duration string "15300" must come back as extTime 15.
        assertEquals("[3, 15]", listOf(c["type"], ext["extTime"]).toString())
        // The clip's own URL and a separate cover URL under "/files/" are both stored on the
        // attachment.
        assertTrue(ext["extUrl"].toString().endsWith("reply.mp4") && ext["extFaceUrl"].toString().contains("/files/"))
    }

    @Test
    fun ownTalkCanBeDeleted() {
        member("13900100103")
        val main = launch(MainActivity::class.java)
        main.feed()
        // The floating button on the first feed tab opens the publish screen.
        main.kursaalTab<com.norvetia.muma.view.fragment.KursaalTab1Fragment>().view!!.findViewById<View>(R.id.rl_float_public_dynamic).performClick()
        val publish = opened(main, PublishDynamicActivity::class.java)
        publish.findViewById<EditText>(R.id.edit_content).setText("马上就删")
        publish.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(2).performClick()
        awaitMain { publish.isFinishing }
        // A fresh MainActivity reloads the feed so the new talk appears.
        val again = launch(MainActivity::class.java)
        again.feed().rowWith("马上就删").performClick()
        // The talk's id is taken from the server row with the same content, since the feed does
        // not show it.
        val status = opened(again, StatusActivity::class.java).also { it.loaded(StandIn.server.table("talks").last { t -> t["content"] == "马上就删" }["id"] as Long) }
        // The delete control is only visible because this member wrote the talk; on another
        // member's talk it is GONE.
        assertEquals(View.VISIBLE, status.ll_delete_operate.visibility)
        status.ll_delete_operate.performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { status.isFinishing }
        // Deleting keeps the server row and sets its status to 0.
        assertEquals(0L, StandIn.server.table("talks").last { it["content"] == "马上就删" }["status"])
        assertTrue(launch(MainActivity::class.java).feed().rows().none { "马上就删" in it.texts() })
    }

    @Test
    fun commentDetailRepliesReplyToReplyWithPictureAndLikes() {
        member("13900100104")
        val status = openTalk(1)
        // Clicking a comment row opens its detail screen with the replies.
        status.rcv.rowWith("好幸运，沾沾喜气！").performClick()
        val detail = opened(status, EvaluateDetailsActivity::class.java)
        val list = detail.findViewById<RecyclerView>(R.id.rcv)
        val edit = detail.findViewById<EditText>(R.id.edit_content)
        awaitMain { list.rows().any { "分你一半好运~" in it.texts() } }
        val replies = row("comments", 1)["replySum"] as Long
        // The hint names the comment's author until a reply row is picked.
        assertEquals("回复阿木", edit.hint.toString())

        assertFalse(detail.findViewById<View>(R.id.tv_send).isShown)
        edit.setText("一级回复")
        assertTrue(detail.findViewById<View>(R.id.tv_send).isShown)
        detail.findViewById<View>(R.id.tv_send).performClick()
        awaitMain { list.rows().any { "一级回复" in it.texts() } }
        // Clicking a reply retargets the composer to that reply's author, as the hint shows.
        list.rowWith("分你一半好运~").performClick()
        assertEquals("回复小鹿", edit.hint.toString())
        detail.findViewById<View>(R.id.iv_photo).performClick()
        pickPictures(detail, "r1")
        detail.findViewById<View>(R.id.tv_send).performClick()
        awaitMain { StandIn.server.table("replies").any { it["fromNickName"] == "用户0104" && it["type"] == 2L } }
        val toReply = StandIn.server.table("replies").last { it["fromNickName"] == "用户0104" }
        // The reply to a reply has replyType 2, points at reply 1 and at user 2, and carries the
        // one picture r1.
        assertEquals("[2, 1, 2, 1]", listOf(toReply["replyType"], toReply["replyId"], toReply["toUid"], (toReply["replyExts"] as List<*>).size).toString())
        // Both sends count: the first-level reply and the reply to a reply add 2 to the comment's
        // replySum.
        assertEquals(replies + 2, row("comments", 1)["replySum"])
        // After sending, the composer goes back to replying to the comment's author.
        awaitMain { list.rows().size == 6 && edit.hint.toString() == "回复阿木" }

        // the talk's detail beneath hears of the new replies
        awaitMain { status.rcv.rows().any { "用户0104: 一级回复" in it.texts() } }
        // Row 4 holds the new reply and row 1 the comment, so their likes go to the replies and
        // comments tables.
        list.rows()[4].findViewById<View>(R.id.ll_like).performClick()
        awaitMain { row("replies", toReply["id"] as Long)["voteSum"] == 1L }
        val comment = row("comments", 1)["voteSum"] as Long
        list.rows()[1].findViewById<View>(R.id.ll_like).performClick()
        awaitMain { row("comments", 1)["voteSum"] == comment + 1 }
    }

    @Test
    fun articlesListAndDetailLikeCollectCommentShare() {
        val me = member("13900100105")
        val main = launch(MainActivity::class.java)
        val kursaal = main.supportFragmentManager.fragments.filterIsInstance<KursaalFragment>().first()
        // Page 1 of the pager shows KursaalTab2Fragment, which holds the article list.
        kursaal.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val list = main.kursaalTab<KursaalTab2Fragment>().view!!.findViewById<RecyclerView>(R.id.rcv)
        awaitMain { list.rows().size == 5 }
        assertEquals("十二星座的压力释放方式", list.rows()[1].findViewById<TextView>(R.id.item_head).text.toString())
        list.rowWith("新手如何读懂一张塔罗牌").performClick()
        val article = opened(main, ArticleDetailsActivity::class.java)
        val rows = article.findViewById<RecyclerView>(R.id.rcv)
        awaitMain { "先看画面，再看牌义，最后结合问题与牌位。\n\n" in rows.rows()[1].texts() }
        val before = row("articles", 2)

        article.findViewById<View>(R.id.iv_praise_bottom).performClick()
        awaitMain { row("articles", 2)["voteSum"] == before["voteSum"] as Long + 1 }
        // The shown like count is 60 above the stored voteSum; for example, a voteSum of 5 before
        // the like shows 66 after it.
        awaitMain { rows.rows()[1].findViewById<TextView>(R.id.tv_article_praise_num).text == "${60 + before["voteSum"] as Long + 1}" }
        article.findViewById<View>(R.id.iv_collect).performClick()
        awaitMain { article.findViewById<View>(R.id.iv_collect).isSelected }
        // The collection row ties article 2 to this member with status 1.
        assertTrue(StandIn.server.table("collections").any { it["targetId"] == 2L && it["userId"] == me.toLong() && it["status"] == 1L })

        val composer = article.findViewById<View>(R.id.edit_content)
        assertFalse(composer.isShown || article.findViewById<View>(R.id.circle_red_small).isShown) // the comment bar opens from 评论
        article.findViewById<View>(R.id.tv_evaluate).performClick()
        // Opening the bar shows the composer, but the send button waits for text.
        assertTrue(composer.isShown && !article.findViewById<View>(R.id.tv_send).isShown)
        article.findViewById<EditText>(R.id.edit_content).setText("写得好")
        assertTrue(article.findViewById<View>(R.id.tv_send).isShown)
        article.findViewById<View>(R.id.tv_send).performClick()
        awaitMain { rows.rows().any { "写得好" in it.texts() } }
        assertFalse(composer.isShown) // a sent comment closes the bar
        assertEquals(before["commentSum"] as Long + 1, row("articles", 2)["commentSum"])

        article.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(2).performClick()
        // The third share tile, whose link carries the article id 2.
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.ll_share_container).getChildAt(2).performClick()
        assertEquals("http://www.article-share.example/index.html#/articleDetails/?id=2&style=1", Tencent.lastShareParams.getString("targetUrl"))
    }

    @Test
    fun reportATalkWithAReasonAndAUserFromTheirPage() {
        val me = member("13900100106")
        val status = openTalk(1)
        status.ctb.getViewByTag(2).performClick()
        status.ll_report_operate.performClick()
        val report = opened(status, ReportActivity::class.java)
        report.findViewById<View>(R.id.btn_commit_report).performClick()
        // Committing without a reason is refused with a toast and the screen stays open.
        assertEquals("请选择举报内容", ShadowToast.getTextOfLatestToast())
        // The third reason is picked, stored as the report's content.
        report.findViewById<ViewGroup>(R.id.report_details).getChildAt(2).performClick()
        report.findViewById<View>(R.id.btn_commit_report).performClick()
        awaitMain { report.isFinishing }
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast())
        val talkReport = StandIn.server.table("reports").last { it["reportUserId"] == me.toLong() }
        // The talk report has targetId 1, targetType 2 and names user 2, the talk's author, as
        // reported.
        assertEquals(listOf(1L, 2L, 2L, "违法信息"), listOf(talkReport["targetId"], talkReport["targetType"], talkReport["reportedUserId"], talkReport["content"]))

        // The author's face in the header opens that author's own page.
        status.rcv.rows()[1].findViewById<View>(R.id.iv_article_author_face).performClick()
        val page = opened(status, AnotherMCircleActivity::class.java)
        page.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_report).performClick()
        val userReport = opened(page, ReportActivity::class.java)
        userReport.findViewById<ViewGroup>(R.id.report_details).getChildAt(5).performClick()
        userReport.findViewById<View>(R.id.btn_commit_report).performClick()
        awaitMain { userReport.isFinishing }
        val r = StandIn.server.table("reports").last { it["reportUserId"] == me.toLong() }
        // The user report targets user 2 with targetType 6 and the sixth reason's text.
        assertEquals(listOf(2L, 6L, "人身攻击"), listOf(r["targetId"], r["targetType"], r["content"]))
    }
}
