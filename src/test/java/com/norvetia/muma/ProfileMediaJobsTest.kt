/*
 * Drives the profile editor, the media picker, the camera and video recorder, the voice recorder
 * and the image and video viewers end to end under Robolectric, then checks what reached the
 * server tables in StandIn.server, the preferences and the shadow objects. Screens are chained the
 * way the system would chain them: opened() builds whatever activity the previous one started, and
 * returnResult() hands a finished screen's result back to the screen that launched it. Dialog
 * steps always act on the most recently shown dialog, so each click that opens a dialog has to
 * come before the step that reads it. Gallery tests seed files on disk plus rows in MediaProvider,
 * an in-memory SQLite table set that is registered under MediaStore's authority the first time
 * `media` is read.
 */
package com.norvetia.muma

import android.app.Activity
import android.app.Instrumentation
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import com.norvetia.muma.base.App
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.md5
import com.norvetia.muma.mvp.model.ExtBean
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.view.activity.ImageActivity
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.activity.general.VideoPlayerActivity
import com.norvetia.muma.view.fragment.ImageDetailFragment
import com.norvetia.muma.view.widget.talkview.AudioView
import com.norvetia.muma.view.widget.videomanager.GSYVideoManager2
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.activity.PublishDynamicActivity
import com.norvetia.muma.view.activity.SelectLabelActivity
import com.norvetia.muma.view.activity.SettingActivity
import com.norvetia.muma.view.activity.UpdateUserProfileActivity
import com.norvetia.muma.view.activity.general.ImageCropActivity
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.muma.view.activity.general.TakePhotoActivity
import com.norvetia.muma.view.activity.general.TakeVideoActivity
import com.norvetia.muma.view.adapter.FileSelectAdapter
import com.norvetia.muma.view.adapter.FileVideoSelectAdapter
import com.norvetia.uilibrary.toolbar.CommonToolBar
import kotlinx.android.synthetic.main.activity_update_user_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** Profile editing and the media screens. */
@RunWith(RobolectricTestRunner::class)
class ProfileMediaJobsTest {

    /**
     * JUnit reads rules from public fields or getters, and a Kotlin property's backing field is
     * private, so the annotation is placed on the getter.
     */
    @get:Rule
    val process = AppProcess()

    /** Builds the screen [from] asked for, as the system would. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent from the shadow's queue, so a second call returns
        // the following started intent, or null if there is none.
        val intent = shadowOf(from).nextStartedActivity
        // The !! fails at once when the started intent names no component, before any class-name
        // comparison happens.
        assertEquals(type.name, intent.component!!.className)
        // The screen is built from the very intent that was started, so every extra the caller put
        // on it reaches the new activity; setup() then takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Hands [to] the result [screen] finished with, under the request code that opened it. */
    private fun returnResult(to: Activity, screen: Activity) {
        // A result is only trustworthy once the screen has finished; without this check an unset
        // result code would be forwarded silently.
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen)
        // Robolectric finds the request code by comparing this intent with the ones [to] started
        // for a result, using Intent.filterEquals. That comparison ignores extras, so an intent
        // naming only the screen's class matches a launch that carried extras.
        shadowOf(to).receiveResult(Intent(to, screen.javaClass), result.resultCode, result.resultIntent)
    }

    /**
     * Returns the dialog shown most recently. A click that is expected to open a dialog must run
     * before this is read, or the previous dialog comes back.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * If the dialog has no view with [id], the call on the null result throws.
     */
    private fun click(dialog: Dialog, id: Int) = dialog.findViewById<View>(id).performClick()

    /**
     * The cast assumes the latest dialog is a support AlertDialog; any other dialog type fails
     * here.
     */
    private fun confirm() {
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the button posted, such as dismissing the dialog and starting the request,
        // so the next step sees its effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Loads a seeded member's profile, then edits a second member's avatar, fields and tags and
     * saves them. Afterwards it checks the users and userTags rows, the stored avatar, the
     * settings screen and the chat profile.
     */
    @Test
    fun editProfileSavesAvatarFieldsAndTagsOnTheServer() {
        logIn("13800000002") // a seeded member's identity shows
        val seeded = Robolectric.buildActivity(UpdateUserProfileActivity::class.java).setup().get()
        // The nickname filling in shows that the profile load has landed, so the identity text
        // read next is the loaded value.
        awaitMain { seeded.edit_nickname.text.isNotEmpty() }
        assertEquals("学生党", seeded.tv_user_identity.text)

        logIn("13900060001")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The editor is reached from the settings screen, which stays alive and is checked again
        // at the end.
        setting.findViewById<View>(R.id.rl_update_profile).performClick()
        val edit = opened(setting, UpdateUserProfileActivity::class.java)
        awaitMain { edit.edit_nickname.text.isNotEmpty() }

        // avatar: gallery, then crop
        edit.rl_item_header.performClick()
        click(latestDialog(), R.id.tv_picker_photo)
        // The picker only starts once the permission request is answered, so the grant has to come
        // before the started activity is read.
        grantLastPermissionRequest(edit)
        // The ForResult variant keeps the request code, so receiveResult below is routed to the
        // editor's result handler.
        val picker = shadowOf(edit).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, picker.intent.component!!.className)
        // The "images" list extra has the same shape the picker itself returns, as the gallery
        // test checks.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("images", arrayListOf(picture("gallery"))))
        // Once the picker's result arrives, the editor starts the crop screen by itself.
        val crop = opened(edit, ImageCropActivity::class.java)
        crop.findViewById<View>(R.id.tv_conform).performClick()
        // Cropping finishes asynchronously, so the result is read only after the screen is
        // finishing.
        awaitMain { crop.isFinishing }
        returnResult(edit, crop)

        edit.edit_nickname.setText("小满")
        edit.rl_item_sex.performClick()
        // Choosing this option is what the later check expects to be stored as sex 0.
        click(latestDialog(), R.id.ll_select_women)
        edit.rl_item_user_birth_time.performClick()
        // Confirming without turning the wheels keeps their starting values, which the final check
        // expects to be 1998-07-31.
        click(latestDialog(), R.id.tv_confirm)
        edit.rl_item_identity.performClick()
        // The second identity option is what the check below expects to be saved as profession
        // "2".
        click(latestDialog(), R.id.ll_identify2)
        edit.rl_item_birth_address.performClick()
        // wheels() collects the dialog's NumberPickers depth-first; the first of them is expected
        // to list 34 entries.
        assertEquals(34, latestDialog().window!!.decorView.wheels()[0].displayedValues.size) // every province-level region
        click(latestDialog(), R.id.tv_confirm)
        edit.rl_item_now_address.performClick()
        // Both address pickers are confirmed at their starting wheel positions, and both are later
        // expected to hold the same province.
        click(latestDialog(), R.id.tv_confirm)

        edit.rl_item_label.performClick()
        val label = opened(edit, SelectLabelActivity::class.java)
        awaitMain { label.findViewById<ViewGroup>(R.id.ll_label_container).childCount > 0 }
        // coming back to the screen loads the groups again, in place of those shown
        val groups = label.findViewById<ViewGroup>(R.id.ll_label_container)
        // The count and the first child's identity are recorded so that a reload can be told apart
        // from the original list.
        val (shown, first) = groups.childCount to groups.getChildAt(0)
        // Calls onResume again without a pause, the way a return to the screen would.
        Instrumentation().callActivityOnResume(label)
        // Waits until the list is rebuilt (a different first child or a different count). The
        // equal count checked next shows the groups replaced the old ones instead of being
        // appended to them.
        awaitMain { groups.getChildAt(0) !== first || groups.childCount != shown }
        assertEquals(shown, groups.childCount)
        // The chips are collected after the reload, so the clicks land on views that are currently
        // attached.
        val chips = groups.allTexts()
        chips.first { it.text == "乐观" }.performClick()
        chips.first { it.text == "健身" }.performClick()
        label.findViewById<View>(R.id.tv_confirm).performClick()
        returnResult(edit, label)
        // The editor shows each chosen tag with a trailing " X", in the order the tags were
        // picked.
        assertEquals(listOf("乐观 X", "健身 X"), edit.auto_user_label.allTexts().map { it.text.toString() })

        // Toolbar view tag 2 is the save action. It asks for confirmation first, and the success
        // dialog comes later, asynchronously.
        edit.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(2).performClick()
        confirm()
        // The safe cast and safe calls keep the poll going while the latest dialog is still the
        // confirmation or has no message yet.
        awaitMain { (latestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == "资料修改成功" }

        // Row values are compared as Any?, and an Int never equals a Long, so the id is widened to
        // match the Long ids held in the table.
        val userId = Preferences.getInt("key_userid", 0)!!.toLong()
        val user = StandIn.server.table("users").first { it["id"] == userId }
        assertEquals("小满", user["nickName"])
        assertEquals(0L, user["sex"])
        assertEquals("2", user["profession"])
        // The face value is passed as the failure message so a wrong address shows up in the
        // report.
        assertTrue(user["face"].toString(), user["face"].toString().startsWith("http"))
        // The saved avatar address must match both the server row and the preference, so the
        // editor stored the same value it sent.
        assertEquals(Preferences.getUserAvatar(), user["face"])
        // the redux store hands the new picture to the screens that show it
        assertEquals(user["face"], glideModel(setting.findViewById(R.id.corner_header)))
        // Only rows with status 1 count as current tags; they are listed in insertion order, which
        // is the pick order.
        assertEquals(listOf("乐观", "健身"),
            StandIn.server.table("userTags").filter { it["userId"] == userId && it["status"] == 1L }.map { it["tagName"] })
        assertEquals(listOf("1998-07-31", "辽宁省", "辽宁省"), listOf(user["birthDay"], user["homeProvince"], user["currentProvince"]))
        // chat shows the new name and picture
        awaitMain { JMessageClient.getMyInfo().let { it.nickname == "小满" && it.avatar != null } }
    }


    /**
     * Seeds a saved identity with one tag and an extra tag group. It then checks how switching
     * identity affects the tag list, the six-tag limit on the label screen, the refusal to save an
     * incomplete form, and how the stored tags are replaced.
     */
    @Test
    fun incompleteProfileIsNotSavedTagsAreAtMostSixAndReplaceTheStoredOnes() {
        logIn("13900060002")
        val userId = Preferences.getInt("key_userid", 0)!!.toLong()
        val server = StandIn.server
        // The member's saved profession becomes "1", so the first identity option is the saved
        // one.
        server.set("users", userId, "profession", "1")
        // One active tag tied to profession "1"; its id is kept so the test can later check it was
        // switched off, not deleted.
        val oldTag = server.insert("userTags", mapOf("userId" to userId, "profession" to "1", "tagName" to "乐观", "tagType" to 1L,
            "status" to 1L, "sort" to 0L, "remark" to ""))
        // A third group whose two tags supply the sixth chip picked below and the seventh chip
        // that gets refused.
        server.insert("tagGroups", mapOf("name" to "星象", "sort" to 3L, "status" to 1L, "createTime" to "", "modifyTime" to "",
            "tags" to listOf(mapOf("id" to 8L, "profession" to "", "type" to 3L, "name" to "月亮", "status" to 1L, "sort" to 1L),
                mapOf("id" to 9L, "profession" to "", "type" to 3L, "name" to "金星", "status" to 1L, "sort" to 2L))))
        val edit = Robolectric.buildActivity(UpdateUserProfileActivity::class.java).setup().get()
        // Waits for both the single stored tag and the identity, since they may arrive separately.
        awaitMain { edit.auto_user_label.childCount == 1 && edit.tv_user_identity.text.isNotEmpty() }
        assertEquals("学生党", edit.tv_user_identity.text)

        // a new identity starts without tags; going back to the saved one brings them back
        edit.rl_item_identity.performClick()
        click(latestDialog(), R.id.ll_identify3)
        // A different identity shows no tags.
        assertEquals(0, edit.auto_user_label.childCount)
        edit.rl_item_identity.performClick()
        click(latestDialog(), R.id.ll_identify1)
        // Switching back to the saved identity restores its stored tag.
        assertEquals(listOf("乐观 X"), edit.auto_user_label.allTexts().map { it.text.toString() })

        edit.rl_item_label.performClick()
        val label = opened(edit, SelectLabelActivity::class.java)
        awaitMain { label.findViewById<ViewGroup>(R.id.ll_label_container).childCount > 0 }
        val chips = label.findViewById<ViewGroup>(R.id.ll_label_container).allTexts()
        fun pick(name: String) = chips.first { it.text == name }.performClick()
        pick("乐观")
        // The tag carried over from the editor is already selected, so picking it again only shows
        // a toast and leaves the count unchanged.
        assertEquals("标签已选择", ShadowToast.getTextOfLatestToast())
        // One carried tag plus these five makes six, the limit.
        listOf("慢热", "理性", "追剧", "阅读", "月亮").forEach { pick(it) }
        assertEquals("已添加 6 个 ", label.findViewById<TextView>(R.id.tv_add_label_tip).text)
        pick("金星")
        // A seventh pick is refused with a toast, and the count stays at six.
        assertEquals("最多添加6个标签", ShadowToast.getTextOfLatestToast())
        // Tapping a chip in the selected row removes it: 6 − 1 leaves 5 selected and 1 slot free.
        label.findViewById<ViewGroup>(R.id.auto_user_label).allTexts().first { it.text == "乐观 X" }.performClick()
        assertEquals("还可以添加 1 个", label.findViewById<TextView>(R.id.tv_add_label_tip).text)
        label.findViewById<View>(R.id.tv_confirm).performClick()
        returnResult(edit, label)

        // nothing is sent while a field is missing
        val save = edit.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(2)
        // The form still lacks its birth date and addresses, so saving must stop at the first
        // missing field.
        save.performClick()
        // The first missing field reported is the birth time, shown in a dialog's standard message
        // view.
        assertEquals("请选择出生时间", latestDialog().findViewById<TextView>(android.R.id.message).text)
        confirm()
        // Fills each missing field by confirming its picker at the starting values.
        listOf(edit.rl_item_user_birth_time, edit.rl_item_birth_address, edit.rl_item_now_address).forEach {
            it.performClick()
            click(latestDialog(), R.id.tv_confirm)
        }
        save.performClick()
        confirm()
        awaitMain { (latestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == "资料修改成功" }
        // Every row for this member, whether active or not.
        val tags = server.table("userTags").filter { it["userId"] == userId }
        // The earlier tag stays in the table with status 0 rather than being removed.
        assertEquals(0L, tags.first { it["id"] == oldTag }["status"])
        // Exactly the five tags left on the label screen are active; the removed carry-over tag is
        // not among them.
        assertEquals(listOf("慢热", "理性", "追剧", "阅读", "月亮"), tags.filter { it["status"] == 1L }.map { it["tagName"] })
    }

    /** The device's media store: MediaStore's provider, answering the app's queries with SQL over rows a test inserts. */
    class MediaProvider : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
         * starts empty. Images and videos get identical columns, which lets a single insert shape
         * serve both tables.
         */
        private val db by lazy {
            SQLiteDatabase.create(null).apply {
                listOf("images", "video").forEach {
                    execSQL("create table $it (_id integer primary key, _data text, _display_name text, title text, mime_type text, " +
                        "_size integer, date_modified integer, date_added integer, duration integer)")
                }
            }
        }
        /**
         * Video content URIs carry a "video" path segment; every other URI, images included, goes
         * to the images table.
         */
        private fun table(uri: Uri) = if ("video" in uri.pathSegments) "video" else "images"
        override fun onCreate() = true
        /**
         * The app's projection, selection and sort order run as real SQL, so any column it asks
         * for must exist in the table, or the query throws.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            db.query(table(uri), projection, selection, args, null, null, order)
        /**
         * The new row id is appended to the URI, matching what a content provider returns for an
         * insert.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))
        /**
         * No MIME type is reported for any URI.
         */
        override fun getType(uri: Uri): String? = null
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Registers the provider under MediaStore's authority, so the app's ContentResolver queries
     * for media reach it. Being lazy, it is only registered in tests that read it.
     */
    private val media by lazy { Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY) }

    /** Puts a picture (or a video file) on the device and its row into the media store. */
    private fun addMedia(folder: String, name: String, mime: String, added: Long, duration: Long? = 0): String {
        // Creates the folder first, since the stream below fails if it does not exist.
        val file = File(folder, name).apply { parentFile.mkdirs() }
        // Every file gets the bytes of a real 40×30 PNG whatever its name or MIME type, so each
        // one exists on disk and has a non-zero size.
        FileOutputStream(file).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The MIME prefix decides which media table the row goes into.
        val video = mime.startsWith("video")
        media.insert(
            if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put("_data", file.path); put("_display_name", name); put("title", name); put("mime_type", mime)
                // Both date columns hold [added], so a test controls the newest-first order with
                // this one number. A null duration is stored as SQL NULL.
                put("_size", file.length()); put("date_modified", added); put("date_added", added); put("duration", duration)
            })
        // The file path is what the app's lists and results report, so tests compare against it.
        return file.path
    }

    /**
     * Opens the editor's gallery choice and builds the picker it starts, returning both screens.
     */
    private fun openPicker(): Pair<UpdateUserProfileActivity, ImagePickerActivity> {
        // Reading the lazy property registers the provider before the picker runs its first query.
        media
        val edit = Robolectric.buildActivity(UpdateUserProfileActivity::class.java).setup().get()
        edit.rl_item_header.performClick()
        click(latestDialog(), R.id.tv_picker_photo)
        grantLastPermissionRequest(edit)
        // The picker is built from whatever intent the editor started; its class is not checked
        // here.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, shadowOf(edit).nextStartedActivity).setup().get()
        // Applies the media query results that the picker posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        return edit to picker
    }

    /**
     * Returns view [id] inside the row at [position], laying the list out first so the row exists.
     */
    private fun RecyclerView.cell(position: Int, id: Int): View {
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // at 1080×1920 first.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // findViewHolderForAdapterPosition returns null for rows outside the laid-out area, so the
        // !! fails for positions off screen.
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /**
     * Finds the first TextView in the window whose text equals [text], for buttons that have no id
     * to look them up by.
     */
    private fun Activity.textView(text: String): View = (window.decorView as ViewGroup).allTexts().first { it.text == text }

    /**
     * Seeds pictures, a text file, three videos and a deleted file. It then checks the picker's
     * filtering and order, its one-pick limit, the folder switch to videos, and the path sent back
     * to the editor.
     */
    @Test
    fun pickImagesAndBrowseVideosFromTheGallery() {
        val camera = "${Config.ROOT}/DCIM"
        // The older picture, with date_added 100.
        val older = addMedia(Config.PIC, "old.jpg", "image/jpeg", 100)
        // The newer picture, with date_added 200, in the camera folder.
        val newer = addMedia(camera, "new.png", "image/png", 200)
        // A row whose MIME type is neither image nor video.
        addMedia(camera, "notes.txt", "text/plain", 300)
        // The only video with a positive duration.
        val video = addMedia(Config.VIDEO, "clip.mp4", "video/mp4", 400, duration = 3000)
        // A zero duration.
        addMedia(Config.VIDEO, "empty.mp4", "video/mp4", 500, duration = 0)
        // A null duration.
        addMedia(Config.VIDEO, "untimed.mp4", "video/mp4", 550, duration = null)
        // The row stays in the table while its file is gone.
        File(addMedia(camera, "gone.png", "image/png", 600)).delete()
        val (edit, picker) = openPicker()

        // newest first; other types and missing files are left out
        val grid = picker.findViewById<RecyclerView>(R.id.rv_file_select)
        // Newest first: 200 comes before 100. The text row and the row whose file was deleted are
        // left out.
        assertEquals(listOf(newer, older), (grid.adapter as FileSelectAdapter).datas)
        val count = picker.findViewById<TextView>(R.id.tv_file_select_max_num)
        // The picker allows one pick at a time here.
        assertEquals("一次性最多可选择1个", count.text)
        // Tapping a row's flag selects it, and the counter shows 1 of 1.
        grid.cell(0, R.id.iv_item_file_select_flag).performClick()
        assertEquals("确定 (1/1)", count.text)
        grid.cell(1, R.id.iv_item_file_select_flag).performClick()
        // A second pick beyond the limit is refused with a toast.
        assertEquals("当前可选择的图片最多1张", ShadowToast.getTextOfLatestToast())

        // folders: all photos, all videos, then one per folder
        (picker.findViewById<View>(R.id.tv_folder_name).parent as View).performClick()
        // The folder list shows in the latest popup window, found through the application's
        // shadow.
        val folders = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_top_pop)
        // Four entries with this seed.
        assertEquals(4, folders.adapter!!.itemCount)
        // Position 1 is the all-videos entry; the click goes to the row's parent, which carries
        // the listener.
        folders.cell(1, R.id.tv_popwindow_top_name).let { (it.parent as View).performClick() }
        // Choosing videos shows a separate video grid.
        val videos = picker.findViewById<RecyclerView>(R.id.rv_file_video_select)
        assertEquals(View.VISIBLE, videos.visibility)
        // Of the three videos, only the one with a 3000 ms duration is listed; the zero and null
        // durations are left out.
        assertEquals(listOf(video), (videos.adapter as FileVideoSelectAdapter).datas.map { it.url })
        videos.cell(0, R.id.iv_item_file_select_img).performClick()
        // Tapping the thumbnail starts a player with the path in "video_url".
        assertEquals(video, shadowOf(picker).nextStartedActivity.getStringExtra("video_url"))
        videos.cell(0, R.id.iv_item_file_select_flag).performClick()
        picker.textView("发送").performClick()
        // A selected video cannot be sent back; only a toast appears.
        assertEquals("暂不支持选择视频", ShadowToast.getTextOfLatestToast())

        // back to images: the pick is sent to the profile screen
        (picker.findViewById<View>(R.id.tv_folder_name).parent as View).performClick()
        // Position 0 switches back to the pictures.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_top_pop)
            .cell(0, R.id.tv_popwindow_top_name).let { (it.parent as View).performClick() }
        picker.textView("发送").performClick()
        // The pick made before the switch is still selected, and it is returned in "images".
        assertEquals(listOf(newer), shadowOf(picker).resultIntent.getStringArrayListExtra("images"))
        returnResult(edit, picker)
        // The editor hands the returned path on to its next screen in "url".
        assertEquals(newer, shadowOf(edit).nextStartedActivity.getStringExtra("url"))
    }

    /**
     * Takes a picture through the editor's camera choice, returns it, then crops it and checks the
     * output file.
     */
    @Test
    fun takeAPhotoThenCropIt() {
        val edit = Robolectric.buildActivity(UpdateUserProfileActivity::class.java).setup().get()
        edit.rl_item_header.performClick()
        click(latestDialog(), R.id.tv_take_photo)
        grantLastPermissionRequest(edit)
        val camera = opened(edit, TakePhotoActivity::class.java)
        val surface = camera.findViewById<SurfaceView>(R.id.surfaceView)
        // The fake surface holder does not call its callbacks by itself, so surfaceCreated is
        // invoked by hand to let the camera preview start.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        camera.findViewById<View>(R.id.iv_take_photo).performClick()
        // The capture completes asynchronously, and the submit row appears once it has.
        awaitMain { camera.findViewById<View>(R.id.rl_take_photo_submit).visibility == View.VISIBLE }
        camera.textView("confirm").performClick()
        // The captured file's path comes back under "imageUrl".
        val photo = shadowOf(camera).resultIntent.getStringExtra("imageUrl")!!
        // A non-empty file shows that the capture was actually written.
        assertTrue(File(photo).length() > 0)
        returnResult(edit, camera)

        // The editor opens the crop screen with the returned photo.
        val crop = opened(edit, ImageCropActivity::class.java)
        crop.findViewById<View>(R.id.tv_conform).performClick()
        awaitMain { crop.isFinishing }
        // The crop output URI comes back under the screen's EXTRA_OUTPUT_URI key.
        val out = shadowOf(crop).resultIntent.getParcelableExtra<Uri>(ImageCropActivity.EXTRA_OUTPUT_URI)!!
        // The output is a .webp file under Config.TEMP.
        assertTrue(out.path!!.startsWith(Config.TEMP) && out.path!!.endsWith(".webp"))
        assertTrue(File(out.path!!).length() > 0)
    }

    /**
     * Checks that confirming before any recording is refused, that a recording stops by itself
     * after ten seconds of looper time, and that the clip is returned to the publish screen.
     */
    @Test
    fun recordAVideoWhichStopsAtTenSeconds() {
        val publish = Robolectric.buildActivity(PublishDynamicActivity::class.java).setup().get()
        publish.findViewById<View>(R.id.tv_take_video).performClick()
        grantLastPermissionRequest(publish)
        val recorderScreen = opened(publish, TakeVideoActivity::class.java)
        val surface = recorderScreen.findViewById<SurfaceView>(R.id.surfaceView)
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        // Confirming with nothing recorded only shows a toast.
        recorderScreen.textView("confirm").performClick()
        assertEquals("无法获取拍摄的视频", ShadowToast.getTextOfLatestToast())

        // The private "camera" field is read by reflection, holding the preview camera so that its
        // release can be checked after recording.
        val preview = TakeVideoActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(recorderScreen) as Camera
        recorderScreen.findViewById<View>(R.id.iv_take_video).performClick()
        // Advances the main looper's clock by ten seconds, long enough for the recording to stop
        // on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(shadowOf(preview).isReleased) // the take was made with the preview's camera, released at its end
        assertEquals(View.VISIBLE, recorderScreen.findViewById<View>(R.id.rl_take_video_submit).visibility)
        // The record button can no longer be tapped once the take has stopped.
        assertTrue(!recorderScreen.findViewById<View>(R.id.iv_take_video).isClickable)
        recorderScreen.textView("confirm").performClick()
        val video = shadowOf(recorderScreen).resultIntent.getStringExtra("videoUrl")!!
        // The clip is an .mp4 under Config.VIDEO.
        assertTrue(video.startsWith(Config.VIDEO) && video.endsWith(".mp4"))
        returnResult(publish, recorderScreen)
        // The publish screen shows its video area once the clip comes back.
        assertEquals(View.VISIBLE, publish.findViewById<View>(R.id.ll_video_container).visibility)
    }


    /** Waits [ms] of real time (timers run on their own threads), idling the main looper. */
    private fun pass(ms: Long) {
        // The deadline is wall-clock time, not looper time.
        val end = System.currentTimeMillis() + ms
        // Sleeps in 10 ms steps and idles the main looper each time, so UI updates posted by
        // background timers are applied during the wait; the wait can overrun [ms] by about one
        // step.
        while (System.currentTimeMillis() < end) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Uploads a file as the app does and answers the stand-in's address of it. */
    private fun upload(path: String): String {
        // Success values are kept in a map keyed by code.
        val view = RecordingView()
        // Uploads the file through the presenter, so the request follows the app's own path.
        AnotherPresenter().apply { attachView(view) }.uploadFileByUser(path)
        // Waits until a success arrives under 10302.
        awaitMain { 10302 in view.successes }
        // The cast fails if that success value is not a String.
        return view.successes[10302] as String
    }

    /**
     * Records with a fake microphone, pausing and resuming, then checks the timer, the WAV header,
     * playback start and stop, and that the kept clip blocks other attachments.
     */
    @Test
    fun recordPauseResumePlayAndKeepAVoiceClip() {
        // the microphone: a saw tone, as fast as 8 kHz 16 bit stereo comes
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Each read takes as long as real audio would, so the recorder's timer and file size
            // track wall time.
            override fun readInByteArray(buffer: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // 8000 samples × 2 bytes × 2 channels = 32000 bytes per second, so a 3200-byte
                // read sleeps 100 ms.
                Thread.sleep(size * 1000L / 32000)
                // Fills the buffer with a repeating ramp 0..63 based on each byte's index.
                for (i in offset until offset + size) buffer[i] = (i % 64).toByte()
                // Every read returns the full requested size.
                return size
            }
        })
        // Every MediaPlayer created from now on reports a 3000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects the shadow of each MediaPlayer created, so the test can inspect the one the
        // panel uses.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val publish = Robolectric.buildActivity(PublishDynamicActivity::class.java).setup().get()
        publish.findViewById<View>(R.id.tv_record_audio).performClick()
        grantLastPermissionRequest(publish)
        val panel = publish.findViewById<View>(R.id.audioPanel)
        panel.findViewById<View>(R.id.ll_click_recode).performClick()
        // while recording only the pause button is offered; stop, go on and delete come with the pause
        assertTrue(panel.findViewById<View>(R.id.ll_click_recode_pause).isShown && !panel.findViewById<View>(R.id.ll_click_recode_over).isShown)
        // 2.1 s of real time, so the timer should read at least 2.
        pass(2100)
        val recording = panel.findViewById<TextView>(R.id.tv_audio_recode_time)
        val beforePause = recording.text.toString()
        // The timer text looks like "2s"; the suffix is stripped before comparing it as a number.
        assertTrue(beforePause, beforePause.removeSuffix("s").toInt() >= 2)
        panel.findViewById<View>(R.id.ll_click_recode_pause).performClick()
        pass(1100)
        // While paused, the timer stays where it was.
        assertEquals(beforePause, recording.text.toString())
        panel.findViewById<View>(R.id.ll_click_recode_go).performClick()
        pass(1100)
        val total = recording.text.toString()
        // After resuming, the timer passes the paused value.
        assertTrue(total.removeSuffix("s").toInt() > beforePause.removeSuffix("s").toInt())
        // Pausing first brings up the stop button, which is not offered while recording.
        panel.findViewById<View>(R.id.ll_click_recode_pause).performClick()
        panel.findViewById<View>(R.id.ll_click_recode_over).performClick()
        // Stopping copies the total time into the clip's length label.
        assertEquals(total, panel.findViewById<TextView>(R.id.tv_audio_time).text.toString())

        // The newest file in the audio folder is taken as this recording; the !! fails if the
        // folder is empty.
        val wav = File(Config.AUDIO).listFiles()!!.maxByOrNull { it.lastModified() }!!
        // A standard WAV header is 44 bytes long.
        val head = wav.readBytes().copyOf(44)
        // "RIFF" sits at offset 0 and "WAVE" at offset 8.
        assertEquals("RIFFWAVE", String(head, 0, 4) + String(head, 8, 4))
        // The data chunk size is a little-endian int at offset 40.
        val dataSize = ByteBuffer.wrap(head, 40, 4).order(ByteOrder.LITTLE_ENDIAN).int
        // At least 32000 bytes means at least one second of audio, and the header plus data must
        // add up to the file length.
        assertTrue(dataSize >= 32000 && dataSize.toLong() == wav.length() - 44)

        panel.findViewById<View>(R.id.iv_audio_play_or_pause).performClick()
        // The player is given the recorded file's path.
        assertEquals(DataSource.toDataSource(wav.path), players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        pass(1100)
        // After 1.1 s of playback, the length label shows at least 1.
        assertTrue(panel.findViewById<TextView>(R.id.tv_audio_time).text.removeSuffix("s").toString().toInt() >= 1)
        panel.findViewById<View>(R.id.iv_audio_play_or_pause).performClick() // a second tap stops
        // Only one player was created, and the second tap took it back to IDLE.
        assertEquals(1 to ShadowMediaPlayer.State.IDLE, players.size to players.last().state)
        panel.findViewById<View>(R.id.tv_send_audio).performClick()
        // the screen keeps the clip: other attachments are refused now
        publish.findViewById<View>(R.id.tv_pick_photo).performClick()
        // With the clip kept, picking photos is refused with a toast.
        assertEquals("图片、语音、视频只能选择一种", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Uploads a WAV file, then shows it in an AudioView by its address. Checks the length label,
     * the downloaded copy, and that a tap starts playback.
     */
    @Test
    fun remoteVoiceClipIsDownloadedThenPlayed() {
        // 3000 bytes holding a rising byte pattern, so the downloaded copy can be compared byte
        // for byte.
        val clip = File(Config.AUDIO, "remote.wav").apply { parentFile.mkdirs(); writeBytes(ByteArray(3000) { it.toByte() }) }
        val url = upload(clip.path)
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val audio = AudioView(host).setEnableClick(true, ExtBean(2, "", url, 3)).create()
        host.setContentView(audio)
        // The length label reads 3s, matching the last ExtBean argument.
        assertEquals("3s", audio.findViewById<TextView>(R.id.tv_audio_length).text)
        // The downloaded copy is named after the MD5 of the address and placed in Config.ROOT.
        val local = File(Config.ROOT, "${url.md5()}.wav")
        // Waits for the full download and for the click listener, so the tap below reaches a
        // handler.
        awaitMain { local.length() == clip.length() && audio.findViewById<View>(R.id.rl_container).hasOnClickListeners() }
        assertTrue(local.readBytes().contentEquals(clip.readBytes()))
        audio.findViewById<View>(R.id.rl_container).performClick()
        assertEquals("播放语音", ShadowToast.getTextOfLatestToast())
        // Exactly one player was created, and it is playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
    }

    /**
     * Opens a picked image in the watcher and in ImageActivity, tapping each to close it. Then
     * opens a watcher with a remote picture and an uploaded video, and checks which view each page
     * shows and that the proxy caches the video.
     */
    @Test
    fun viewAPickedImageFullScreenAndARemoteImageAndVideo() {
        val image = addMedia(Config.PIC, "seen.png", "image/png", 100)
        val (_, picker) = openPicker()
        picker.findViewById<RecyclerView>(R.id.rv_file_select).cell(0, R.id.iv_item_file_select_img).performClick()
        val watcher = opened(picker, ImageWatcherActivity::class.java)
        // The watcher receives the picked path in "image_urls".
        assertEquals(arrayListOf(image), watcher.intent.getStringArrayListExtra("image_urls"))
        // The title shows position/total: 1/1.
        assertEquals("1/1", watcher.findViewById<TextView>(R.id.tv_photo_title).text)
        val photo = watcher.findViewById<View>(R.id.photo_view)
        // Waits until the image is loaded into the view.
        awaitMain { (photo as ImageView).drawable != null }
        photo.performClick()
        // A tap on the photo closes the watcher.
        assertTrue(watcher.isFinishing)
        ImageActivity.start(picker, image)
        val single = opened(picker, ImageActivity::class.java)
        val singlePhoto = single.findViewById<ImageView>(R.id.photo_view)
        awaitMain { singlePhoto.drawable != null }
        singlePhoto.performClick()
        assertTrue(single.isFinishing)

        // a remote picture and a video (played through the caching proxy)
        val video = upload(File(Config.VIDEO, "remote.mp4").apply { parentFile.mkdirs(); writeBytes(ByteArray(5000) { 7 }) }.path)
        // The start index is 1, and the title below shows 2/2 for a two-item list.
        ImageWatcherActivity.start(picker, arrayListOf("${StandIn.server.baseUrl()}/static/face-1.png", video), 1)
        val remote = opened(picker, ImageWatcherActivity::class.java)
        assertEquals("2/2", remote.findViewById<TextView>(R.id.tv_photo_title).text)
        // Sorting on a Boolean puts false first, so the picture's page comes before the video's.
        val pages = remote.supportFragmentManager.fragments.filterIsInstance<ImageDetailFragment>().sortedBy { it.arguments!!.getString("url") == video }.map { it.view!! }
        // The picture page shows its photo view; the video page hides it.
        assertEquals(listOf(View.VISIBLE, View.GONE), pages.map { it.findViewById<View>(R.id.photo_view).visibility })
        assertEquals(View.VISIBLE, pages[1].findViewById<View>(R.id.textureVideoView).visibility)
        // Showing the video page fetches it through the app's proxy, which ends up with a cached
        // copy.
        awaitMain { App.getProxy(remote).isCached(video) }
    }

    /**
     * Plays an uploaded video, checks its duration label, position and pause, then opens it again
     * and checks the player now reads the proxy's local copy.
     */
    @Test
    fun playARemoteVideoThenItsCachedCopy() {
        val video = upload(File(Config.VIDEO, "clip.mp4").apply { parentFile.mkdirs(); writeBytes(ByteArray(5000) { 9 }) }.path)
        // The shadow player needs media info registered for each data source it is given; 65000 ms
        // is 1:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(65_000, 0))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoPlayerActivity.start(host, video)
        val first = Robolectric.buildActivity(VideoPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val player = first.get()
        // Advances the main looper by one second, so the playback position reaches at least 1000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        awaitMain { player.findViewById<TextView>(R.id.tv_video_duration).text == "01:05" }
        // The player is read through the video manager's shared instance.
        val mediaPlayer = GSYVideoManager2.instance().mediaPlayer!!
        assertTrue(mediaPlayer.isPlaying && mediaPlayer.currentPosition >= 1000)
        // Tapping the play area pauses playback.
        player.findViewById<View>(R.id.rl_view_play).performClick()
        assertTrue(!mediaPlayer.isPlaying)
        // The first player screen is torn down before the second one is opened.
        first.pause().stop().destroy()

        // the proxy kept a copy while the first play streamed: the next play opens the file
        awaitMain { App.getProxy(host).isCached(video) }
        val cached = App.getProxy(host).getProxyUrl(video)
        assertTrue(cached.startsWith("file://"))
        // The local address needs its own media info, for the same reason as above.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), ShadowMediaPlayer.MediaInfo(65_000, 0))
        VideoPlayerActivity.start(host, video)
        val second = Robolectric.buildActivity(VideoPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The second play reads the cached file, not the remote address.
        assertEquals(DataSource.toDataSource(cached), shadowOf(GSYVideoManager2.instance().mediaPlayer).dataSource)
        assertTrue(GSYVideoManager2.instance().mediaPlayer!!.isPlaying)
        second.pause().stop().destroy()
    }

    /**
     * Collects every NumberPicker under this view depth-first; a view that is neither a picker nor
     * a group yields an empty list.
     */
    private fun View.wheels(): List<NumberPicker> =
        if (this is NumberPicker) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).wheels() } }.orEmpty()

    /**
     * Collects TextViews depth-first in child order, which keeps on-screen order for the tag-order
     * checks; EditTexts count, since they are TextViews.
     */
    private fun ViewGroup.allTexts(): List<TextView> = (0 until childCount).flatMap {
        when (val child = getChildAt(it)) {
            is TextView -> listOf(child)
            is ViewGroup -> child.allTexts()
            else -> emptyList()
        }
    }
}
