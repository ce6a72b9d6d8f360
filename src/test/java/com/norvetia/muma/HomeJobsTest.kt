/*
 * Robolectric tests that drive the home tab, the fortune-sign page, the daily sign card, the tarot
 * screens and the H5 bridge pages, and check what they show against the tables of StandIn.server.
 * A test signs in with member or logIn, builds MainActivity through home(), and lays it out with
 * frame so posted work runs. It then clicks views and follows each Intent the app starts, using
 * started to check the Intent or opened to build the target screen from it. Expected values come
 * from the server's tables, and the H5 pages are queried through ask. Preferences carries the user
 * id, the token and the identity between the app and the tests.
 */
package com.norvetia.muma

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.activity.ArticleDetailsActivity
import com.norvetia.muma.view.activity.CustomTarotDivinationQuestionActivity
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.activity.MyDivinationActivity
import com.norvetia.muma.view.activity.RemoActivity
import com.norvetia.muma.view.activity.TarotDivinationActivity
import com.norvetia.muma.view.activity.fortuneteller.CouponsActivity
import com.norvetia.muma.view.activity.general.H5Activity
import com.norvetia.muma.view.activity.general.WebActivity
import com.norvetia.muma.view.fragment.FortuneSignFragment
import com.norvetia.muma.view.fragment.ImageFragment
import com.norvetia.muma.view.fragment.MainFragment
import com.norvetia.muma.view.fragment.MineFragment
import com.norvetia.muma.view.fragment.TarotDivinationFragment
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.tauth.Tencent
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar

/** The home tab (horoscope, card share, banners, H5 features), the fortune pages and tarot. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * The annotation targets the getter because JUnit looks for a public rule member, and a Kotlin
     * property is a private field behind a getter.
     */
    @get:Rule
    val process = AppProcess()

    /**
     * A getter, so every use reads StandIn.server at that moment rather than a value captured when
     * the test object was built.
     */
    private val server get() = StandIn.server
    /**
     * Base URL of the divination H5 page; the tarot tests expect it bare for an own question, or
     * with ?id= or ?page=taro appended.
     */
    private val h5Root = "http://www.divination-app.example/h5/divination/"

    /** Registers [phone] and gives it a complete profile born under [sign], as the login of such a profile leaves it. */
    private fun member(phone: String, birthDay: String = "1990-08-01", sign: String = "狮子"): Int {
        // The profile fields are written straight into the user's server row after login. The sign
        // is not worked out from birthDay, so a caller must pass a matching pair, such as
        // 1992-12-25 with 摩羯.
        logIn(phone)
        val id = Preferences.getInt("key_userid", 0)!!
        mapOf("complete" to 1L, "birthDay" to birthDay, "horoscope" to sign).forEach { (k, v) -> server.set("users", id, k, v) }
        Preferences.saveBoolean("key_complete", true)
        return id
    }

    /** Lays the screen out as a frame would and runs what that posts. */
    private fun frame(a: Activity) {
        // Exact 1080×1920 specs give every view a real size. Idling the main looper then runs
        // whatever measure and layout posted, such as pages a ViewPager adds.
        val decor = a.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun home(): Pair<MainActivity, MainFragment> {
        // setup() runs create, start, post-create and resume. first() throws if no MainFragment
        // was attached by then.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        frame(main)
        return main to main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
    }

    /** The Intent [from] last started, checked to open [type]. */
    private fun started(from: Activity, type: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }

    /** The screen [from] started, built from the Intent the app made. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, started(from, type)).setup().get()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Walks the tree depth-first and collects the text of every TextView, buttons and edit fields
     * included. The result keeps layout order, and views of any other kind add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * A RecyclerView only binds the rows that fit its height. Measuring it 20000 px tall makes all
     * rows children, so a list of 200 px rows yields up to 100.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * The match is on an exact TextView text, not a substring, and first() throws when no row
     * holds it.
     */
    private fun RecyclerView.row(text: String) = rows().first { text in it.texts() }

    /** Calls the page-side bridge handler as the H5 page does, and returns the app's answer. */
    private fun ask(web: BridgeWebView, action: String, detail: String = ""): String? {
        // The answer stays null unless the bridge calls back during dispatchToHandler itself. A
        // null therefore also covers a handler that answers later.
        var answer: String? = null
        // detail is pasted after the action and must start with a comma. For example, "shareImg"
        // with ,"actionDetail":{…} yields {"action":"shareImg","actionDetail":{…}}.
        assertTrue(web.dispatchToHandler("Muma_JS_Handler", """{"action":"$action"$detail}""") { answer = it })
        return answer
    }

    /**
     * Numbers in the server rows may be Int, Long or Double, so they are compared as Long. A
     * non-number throws ClassCastException.
     */
    private fun n(v: Any?) = (v as Number).toLong()
    /**
     * The app's own guest table spells 魔羯 while the server rows use 摩羯, so the sign is rewritten
     * before the lookup. single() requires exactly one row per sign.
     */
    private fun texts(sign: String) = server.table("horoscopeTexts").single { it["horoscope"] == sign.replace("魔", "摩") }["texts"] as List<*>

    /** The sign of today's date, as the app works it out for a guest (its own table, 魔羯 included). */
    private fun signOfToday(): String {
        val c = Calendar.getInstance()
        // Month and day packed as one number. For example, 25 March gives 3 × 100 + 25 = 325.
        val md = (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH)
        val starts = intArrayOf(120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222)
        val names = arrayOf("水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "魔羯")
        // The last start not above md picks the sign: 325 passes 321 at index 2, giving 白羊. Before
        // 20 January, as with 110, no start fits; the -1 maps to index 11, the same 魔羯 that 1222
        // and later reach.
        return names[starts.indexOfLast { it <= md }.let { if (it < 0) 11 else it }]
    }

    private fun saveFromShareDialog(): File {
        // The directory listing is taken before saving, so the saved picture can be told from
        // files left by earlier saves; a missing directory counts as empty.
        val before = File(Config.PIC).list()?.toSet() ?: emptySet()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save_photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast())
        // The directory must exist after saving, and exactly one new file with the share prefix
        // must appear.
        return File(Config.PIC).listFiles()!!.single { it.name !in before && it.name.startsWith("muma_share_") }
    }

    private fun shareFromDialog(index: Int) {
        (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.ll_share_container)).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun guestGetsTodaysSignAndSwitchesSign() {
        // Reads StandIn.server once before any screen is built; the value itself is discarded.
        server
        val (main, home) = home()
        val page = home.view!!
        val sign = signOfToday()
        // The guest's text arrives asynchronously, so the sign name is compared only once the
        // fortune text is filled.
        awaitMain { page.text(R.id.tv_today_fortune_content).isNotEmpty() }
        assertEquals(sign + "座", page.text(R.id.tv_constellation_name))
        assertTrue(page.text(R.id.tv_today_fortune_content) in texts(sign))
        // The card copy used for sharing must carry the same sentence as the page.
        assertEquals(page.text(R.id.tv_today_fortune_content), page.text(R.id.tv_today_fortune_content_card))
        assertNull(page.findViewById<ImageView>(R.id.iv_baby_small).tag) // the baby and do/avoid are for members

        page.click(R.id.btn_change)
        assertTrue(main.window.decorView.shown(R.id.layout_popup))
        // Any sign other than today's proves the switch; 白羊 covers the day whose sign is 双鱼.
        val other = if (sign == "双鱼") "白羊" else "双鱼"
        main.findViewById<RecyclerView>(R.id.rcv_constellation).row(other + "座").performClick()
        assertTrue(!main.window.decorView.shown(R.id.layout_popup))
        // The name changes at once on the click, while the fortune text reloads and is awaited
        // separately.
        assertEquals(other + "座", page.text(R.id.tv_constellation_name))
        awaitMain { page.text(R.id.tv_today_fortune_content) in texts(other) }

        // a feature button sends a guest to the login first
        page.click(R.id.fun_banner_tab1)
        // For a guest the button only starts LoginActivity; the next line shows the share card did
        // not open.
        started(main, LoginActivity::class.java)
        assertTrue(!page.shown(R.id.shadow_layout_card))
    }

    @Test
    fun memberGetsTheSignOfTheBirthdayWithDoAvoidAndBaby() {
        // 1990-08-01 and 狮子 agree, so the sign shown must be 狮子 whichever of the two the app
        // reads.
        member("13900070002", "1990-08-01", "狮子")
        Preferences.saveUserIdentify("1") // 学生党, as the profile screens keep it
        val (_, home) = home()
        val page = home.view!!
        val baby = page.findViewById<ImageView>(R.id.iv_baby_small)
        // Fortune, do/avoid and the baby picture arrive by separate loads, so all three are
        // awaited together.
        awaitMain { page.text(R.id.tv_today_fortune_content).isNotEmpty() && page.text(R.id.tv_yi_content_card).isNotEmpty() && glideModel(baby) != null }
        assertEquals("狮子座", page.text(R.id.tv_constellation_name))
        assertTrue(page.text(R.id.tv_today_fortune_content) in texts("狮子"))
        // The do text shown selects its taboo row. The row's avoid text and identity must then
        // match the screen and the "1" saved above.
        val taboo = server.table("fateTaboos").first { it["yiContent"] == page.text(R.id.tv_yi_content_card) }
        assertEquals(taboo["jiContent"] to "1", page.text(R.id.tv_ji_content_card) to taboo["identity"])
        // glideModel reads what was handed to the image loader for the small baby view, compared
        // with the sign's row.
        assertEquals(server.table("babies").single { it["horoscope"] == "狮子" }["imageUrl"], glideModel(baby))
    }

    @Test
    fun dailyCardIsSavedToTheGalleryOrSharedToQq() {
        // 1995-03-25 falls under 白羊, matching the profile sign.
        member("13900070003", "1995-03-25", "白羊")
        val (main, home) = home()
        val page = home.view!!
        awaitMain { page.text(R.id.tv_today_fortune_content).isNotEmpty() }
        // For a member the same button opens the share card in place of the scrolling page.
        page.click(R.id.fun_banner_tab1)
        assertTrue(page.shown(R.id.shadow_layout_card) && !page.shown(R.id.layout_scroll))
        // The card must be laid out before the share image is drawn from it.
        frame(main)
        // the image is drawn from rl_expand: the day's card stands in it
        val card = page.findViewById<ViewGroup>(R.id.rl_expand)
        // map yields true, false or null for each of the three views, and distinct collapses it to
        // [true] only when all are present and shown.
        assertEquals(listOf(true), listOf(R.id.tv_constellation_name_card, R.id.tv_current_date_card, R.id.tv_today_fortune_content_card).map { card.findViewById<View>(it)?.isShown }.distinct())
        assertTrue(saveFromShareDialog().length() > 0)
        // Saving closes the card and brings the scrolling page back.
        assertTrue(!page.shown(R.id.shadow_layout_card) && page.shown(R.id.layout_scroll))

        page.click(R.id.fun_banner_tab1)
        frame(main)
        shareFromDialog(2)
        assertEquals("shareToQQ", Tencent.lastShareMethod)
        // The QQ share carries a local image path, and the file there must hold data.
        assertTrue(File(Tencent.lastShareParams.getString("imageLocalUrl")!!).length() > 0)

        page.click(R.id.fun_banner_tab1)
        frame(main)
        shareFromDialog(0) // WeChat moments: the SDK finds no WeChat installed and sends nothing
        // Even with nothing sent, the card is closed.
        assertTrue(!page.shown(R.id.shadow_layout_card))
    }

    @Test
    fun memberSeesBannersCouponAdGridAndArticles() {
        member("13900070004")
        val (main, home) = home()
        val page = home.view!!
        val rcv = page.findViewById<RecyclerView>(R.id.rcv)
        // Banners, the ad block and the article list load separately; frame then lets the pager
        // add its banner pages.
        awaitMain { page.findViewById<ViewPager>(R.id.viewPager).adapter != null && page.shown(R.id.layout_ad) && rcv.adapter!!.itemCount > 0 }
        frame(main)
        val banners = home.childFragmentManager.fragments.filterIsInstance<ImageFragment>()
        // Active ads of group 7 are the expected banners. They are compared as sets, since the
        // pager may order them otherwise.
        val ads = server.table("advertising").filter { n(it["groups"]) == 7L && n(it["status"]) == 1L }
        assertEquals(ads.map { it["name"] }.toSet(), banners.map { it.arguments!!.getString("title") }.toSet())
        // The counter starts on the first banner, as in "1/3" for three ads.
        assertEquals("1/${ads.size}", page.text(R.id.tv_page))

        // A banner whose title holds 优惠券 opens the coupon list; the other banners open WebActivity
        // with their location URL and a title bar.
        banners.first { "优惠券" in it.arguments!!.getString("title")!! }.view!!.click(R.id.image)
        started(main, CouponsActivity::class.java)
        val web = banners.first { "优惠券" !in it.arguments!!.getString("title")!! }
        web.view!!.click(R.id.image)
        val intent = started(main, WebActivity::class.java)
        assertEquals(web.arguments!!.getString("location"), intent.getStringExtra("url"))
        assertTrue(intent.getBooleanExtra("showTitle", false))

        // Checked through the title extra and the hidden ctb bar of the opened page.
        page.click(R.id.image_banner1) // the grid's first item is the answer book: no title bar
        val book = opened(main, WebActivity::class.java)
        assertEquals("答案之书", book.intent.getStringExtra("title"))
        assertTrue(!book.window.decorView.shown(R.id.ctb))

        val published = server.table("articles").filter { n(it["status"]) == 1L }
        val rows = rcv.rows()
        // The home list shows at most four published articles, so five published rows still give
        // 4.
        assertEquals(minOf(4, published.size), rows.size)
        rows[0].performClick()
        val article = started(main, ArticleDetailsActivity::class.java)
        // The first row is mapped back to its article by the headline among its texts, and that id
        // must be the articleId extra.
        assertEquals(published.single { it["headline"] in rows[0].texts() }["id"].let(::n), article.getIntExtra("articleId", 0).toLong())
    }

    @Test
    fun fortuneTellerIsNotShownCouponBanners() {
        logIn("13800000001")
        val (main, home) = home()
        awaitMain { home.view!!.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        frame(main)
        val titles = home.childFragmentManager.fragments.filterIsInstance<ImageFragment>().map { it.arguments!!.getString("title")!! }
        // Banners must have loaded for this account, yet none of their titles contains 优惠券.
        assertTrue(titles.isNotEmpty() && titles.none { "优惠券" in it })
    }

    @Test
    fun checkInPageGetsUserAndTokenSharesItsImageAndGoesBack() {
        val id = member("13900070005")
        val (main, home) = home()
        home.view!!.click(R.id.fun_banner_tab3)
        val web = opened(main, WebActivity::class.java)
        val view = web.findViewById<BridgeWebView>(R.id.webView)
        // The check-in button loads this page URL into the bridge WebView.
        assertEquals("http://www.h5-host.example/h5/#/checkIn", shadowOf(view).lastLoadedUrl)
        // On this host the bridge answers getUserId with the id member returned and getToken with
        // the stored token.
        assertEquals(id.toString(), ask(view, "getUserId"))
        assertEquals(Preferences.getToken(), ask(view, "getToken"))

        // A 6×6 bitmap encoded as PNG makes a small, valid image to send through the bridge.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // NO_WRAP keeps the Base64 on one line, since a line break would end the JSON string the
        // page sends.
        ask(view, "shareImg", ""","actionDetail":{"imgBase64":"data:image/png;base64,${Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)}"}""")
        awaitMain { web.window.decorView.shown(R.id.shadow_layout_card) }
        // the image is drawn from rl_expand, which holds the page's picture; the card stands in place of the page
        assertTrue(web.findViewById<ViewGroup>(R.id.rl_expand).findViewById<View>(R.id.image_share).isShown && !view.isShown)
        // The image handed to the loader is a file path, and that file must hold data.
        assertTrue(File(glideModel(web.findViewById(R.id.image_share)) as String).length() > 0)
        frame(web)
        shareFromDialog(4)
        // Share index 4 hands the image bytes to the Weibo handler.
        assertTrue(WbShareHandler.lastMessage.imageObject.imageData.isNotEmpty())
        assertTrue(!web.window.decorView.shown(R.id.shadow_layout_card))

        view.loadUrl("http://elsewhere.example/") // a page on another host gets neither
        // After loading a page on another host, both queries come back null.
        assertEquals(listOf(null, null), listOf(ask(view, "getUserId"), ask(view, "getToken")))
        ask(view, "goback")
        // goback finishes the WebActivity.
        assertTrue(web.isFinishing)
    }

    @Test
    fun answerBookAndAugurApplicationOpenTheirPagesAndAnExpiredLoginLogsOut() {
        member("13900070006")
        val (main, home) = home()
        home.view!!.click(R.id.fun_banner_tab4)
        val book = opened(main, WebActivity::class.java)
        // The answer book loads this URL, and its title bar ctb is hidden.
        assertEquals("http://www.h5-host.example/h5/answer-book/", shadowOf(book.findViewById<BridgeWebView>(R.id.webView)).lastLoadedUrl)
        assertTrue(!book.window.decorView.shown(R.id.ctb))

        main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first().view!!.click(R.id.layout_augur)
        val apply = opened(main, WebActivity::class.java)
        // The application page opened from the Me tab loads this URL with ctb shown.
        assertEquals("http://www.app.example/h5/#/inviteDiviner", shadowOf(apply.findViewById<BridgeWebView>(R.id.webView)).lastLoadedUrl)
        assertTrue(apply.window.decorView.shown(R.id.ctb))

        // gotoLogin empties the stored token and starts LoginActivity from the page's screen.
        ask(apply.findViewById(R.id.webView), "gotoLogin")
        assertEquals("", Preferences.getToken())
        started(apply, LoginActivity::class.java)
    }

    @Test
    fun fortuneSignPageShowsTheFortuneDoAvoidAndBaby() {
        member("13900070007", "1992-12-25", "摩羯")
        // nothing in the app opens this page: it is hosted here as a pager would host it
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sign = FortuneSignFragment()
        // commitNow attaches the fragment at once, so its view exists on the next lines.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, sign).commitNow()
        // Set by hand, as a FragmentPagerAdapter does for the page it shows.
        sign.userVisibleHint = true
        val page = sign.view!!
        awaitMain { page.text(R.id.tv_today_fortune_content).isNotEmpty() && page.text(R.id.tv_yi_content).isNotEmpty() && glideModel(page.findViewById(R.id.iv_baby_big)) != null }
        // The 1992-12-25 birthday of this member falls under 摩羯.
        assertEquals("摩羯座", page.text(R.id.tv_constellation_name_card))
        assertTrue(page.text(R.id.tv_today_fortune_content_card) in texts("摩羯"))
        // The do text appears on the page and on its card copy alike.
        assertEquals(page.text(R.id.tv_yi_content), page.text(R.id.tv_yi_content_card))
        assertEquals(server.table("babies").single { it["horoscope"] == "摩羯" }["imageUrl"], glideModel(page.findViewById(R.id.iv_baby_small)))
        page.click(R.id.ll_tarot_divination)
        started(host, TarotDivinationActivity::class.java)
    }

    @Test
    fun dailySignCardShowsTheSentenceDoAvoidAndIsShared() {
        member("13900070008")
        // The sentence and the do/avoid rows below must belong to this identity "2".
        Preferences.saveUserIdentify("2") // 搬砖族
        // nothing in the app opens this screen: it is started here directly
        val card = Robolectric.buildActivity(RemoActivity::class.java).setup().get()
        val page = card.window.decorView
        awaitMain { page.text(R.id.tv_mumo_desc).isNotEmpty() && page.text(R.id.tv_yi).isNotEmpty() }
        assertTrue(server.table("fateSentences").any { it["content"] == page.text(R.id.tv_mumo_desc) && it["identity"] == "2" })
        assertTrue(server.table("fateTaboos").any { it["yiContent"] == page.text(R.id.tv_yi) && it["jiContent"] == page.text(R.id.tv_ji) && it["identity"] == "2" })
        // The divider and the memo background are on screen before sharing.
        assertTrue(page.shown(R.id.divide) && card.findViewById<View>(R.id.iv_memo).background != null)

        page.click(R.id.ll_share_memo)
        // While sharing, the @ line and the code image appear and the back arrow hides.
        assertTrue(page.shown(R.id.tv_at) && page.shown(R.id.iv_code) && !page.shown(R.id.iv_back))
        frame(card)
        assertTrue(saveFromShareDialog().length() > 0)
        // Saving returns the card to its normal look.
        assertTrue(page.shown(R.id.iv_back) && !page.shown(R.id.tv_at))
    }

    /** The tarot screen opened from the home button, with the page of the first question type. */
    private fun tarotPage(): Pair<TarotDivinationActivity, RecyclerView> {
        val (main, home) = home()
        home.view!!.click(R.id.fun_banner_tab2)
        val tarot = opened(main, TarotDivinationActivity::class.java)
        awaitMain { tarot.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        frame(tarot)
        // Only active question types get a page, and the pager count must equal them.
        val types = server.table("questionTypes").filter { n(it["status"]) == 1L }
        assertEquals(types.size, tarot.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        // The page with the lowest sort value is the one the tests use.
        val first = types.minByOrNull { n(it["sort"]) }!!
        val page = tarot.supportFragmentManager.fragments.filterIsInstance<TarotDivinationFragment>()
            .single { it.arguments!!.getInt("id").toLong() == n(first["id"]) }
        val rcv = page.view!!.findViewById<RecyclerView>(R.id.rcv)
        val count = server.table("questions").count { n(it["questionType"]) == n(first["id"]) && n(it["status"]) == 1L }
        // Only question rows hold tv_question_name, so other rows such as "更多问题 >" are not
        // counted. The wait ends when every active question of the type is listed.
        awaitMain { rcv.rows().count { row -> row.findViewById<View>(R.id.tv_question_name) != null } == count }
        return tarot to rcv
    }

    @Test
    fun presetQuestionOpensTheDivinationPageForIt() {
        member("13900070010")
        val (tarot, rcv) = tarotPage()
        val question = server.table("questions").first { it["content"] in rcv.rows().flatMap { r -> r.texts() } }
        // The count shown is the row's initNum plus the readings stored for it. For example,
        // initNum 120 with 3 readings shows "占卜人数 123".
        val asked = n(question["initNum"]) + server.table("userTarots").count { it["questionId"].toString() == question["id"].toString() }
        assertEquals("占卜人数 $asked", rcv.row(question["content"] as String).text(R.id.tv_divination_num))
        rcv.row(question["content"] as String).performClick()
        val h5 = opened(tarot, H5Activity::class.java)
        val web = h5.findViewById<BridgeWebView>(R.id.h5Web)
        // A preset question passes its id in the page URL.
        assertEquals("$h5Root?id=${n(question["id"])}", shadowOf(web).lastLoadedUrl)
        assertEquals(Preferences.getToken(), ask(web, "getToken"))
        web.loadUrl("http://elsewhere.example/")
        // On another host the token is withheld.
        assertEquals(null, ask(web, "getToken"))
    }

    @Test
    fun ownQuestionNeedsATypeAndTextThenOpensThePageWithItsSpread() {
        member("13900070011")
        val (tarot, rcv) = tarotPage()
        rcv.row("更多问题 >").performClick()
        val custom = opened(tarot, CustomTarotDivinationQuestionActivity::class.java)
        val labels = custom.findViewById<ViewGroup>(R.id.auto_user_label)
        // Type labels load asynchronously; starting before one is chosen gives the type toast.
        awaitMain { labels.childCount > 0 }
        custom.findViewById<View>(R.id.tv_start_divination).performClick()
        assertEquals("请选择问题类别", ShadowToast.getTextOfLatestToast())

        val type = server.table("questionTypes").single { it["name"] == "事业" }
        (0 until labels.childCount).map { labels.getChildAt(it) as TextView }.single { it.text == "事业" }.performClick()
        // The text field becomes editable only after a type is chosen; an empty question then
        // gives the text toast.
        awaitMain { custom.findViewById<View>(R.id.edit_content).isFocusableInTouchMode }
        custom.findViewById<View>(R.id.tv_start_divination).performClick()
        assertEquals("请输入您想要问的问题", ShadowToast.getTextOfLatestToast())

        custom.findViewById<TextView>(R.id.edit_content).text = "明年适合创业吗？"
        custom.findViewById<View>(R.id.tv_start_divination).performClick()
        val h5 = opened(custom, H5Activity::class.java)
        val web = h5.findViewById<BridgeWebView>(R.id.h5Web)
        // An own question loads the bare page URL and is fetched by the page through getQuestion.
        assertEquals(h5Root, shadowOf(web).lastLoadedUrl)
        val sent = JSONObject(ask(web, "getQuestion")!!)
        assertEquals("明年适合创业吗？", sent.getString("content"))
        assertEquals(n(type["id"]).toString(), sent.getString("questionType"))
        assertEquals(n(type["tarotArrayId"]).toString(), sent.getString("tarotArrayId"))
        val spread = server.table("tarotArrays").single { n(it["id"]) == n(type["tarotArrayId"]) }["positions"] as List<*>
        val exts: JSONArray = sent.getJSONArray("exts")
        // The exts carry the spread's positions in the spread's order.
        assertEquals(spread.map { (it as Map<*, *>)["content"] }, (0 until exts.length()).map { exts.getJSONObject(it).getString("content") })
    }

    @Test
    fun diaryListsReadingsAndReopensOne() {
        // User 2 already has readings in the server tables.
        logIn("13800000002") // the seeded user with readings (the H5 page makes them)
        val (main, _) = home()
        main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first().view!!.click(R.id.layout_taro)
        val diary = opened(main, MyDivinationActivity::class.java)
        val rcv = diary.findViewById<RecyclerView>(R.id.rcv)
        // createTime strings of one format sort as times, so the largest is the latest reading.
        val reading = server.table("userTarots").filter { n(it["userId"]) == 2L }.maxByOrNull { it["createTime"] as String }!!
        val question = server.table("questions").single { n(it["id"]) == n(reading["questionId"]) }
        awaitMain { rcv.rows().any { question["content"] in it.texts() } }
        rcv.row(question["content"] as String).performClick()
        val h5 = opened(diary, H5Activity::class.java)
        val web = h5.findViewById<BridgeWebView>(R.id.h5Web)
        // A reading is reopened with page=taro, and its ids are fetched through getTarotJnlInfo.
        assertEquals("$h5Root?page=taro", shadowOf(web).lastLoadedUrl)
        val info = JSONObject(ask(web, "getTarotJnlInfo")!!)
        assertEquals(n(reading["id"]), info.getLong("tarotlogId"))
        assertEquals(n(question["id"]), info.getLong("questionId"))
        assertEquals(n(question["questionType"]), info.getLong("questionTypeId"))
    }
}
