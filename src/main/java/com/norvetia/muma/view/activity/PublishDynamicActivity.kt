/*
 * Composes and publishes a talk made of text plus either photos, a voice clip or a video, with an
 * optional topic, location and anonymity. Pickers and recorders are launched with request codes.
 * Their results land in onActivityResult, which fills photoList, videoPath and videoTime, or the
 * topic and location, while the audio panel sets audioPath directly. publish uploads the
 * attachment first through AnotherPresenter, then success turns the 10303 or 10302 upload replies
 * into TalkExt entries for insertTalk. SquarePresenter's 10100 reply closes the screen. A video
 * needs two uploads, thumbnail then file, chained through uploadVideoThumb.
 */
package com.norvetia.muma.view.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.InsertTalk
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.TopicInfo
import com.norvetia.muma.mvp.model.UploadFilesWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.redux.action.SquareActionCreator
import com.norvetia.muma.utils.BitmapUtils
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.muma.view.activity.general.TakePhotoActivity
import com.norvetia.muma.view.activity.general.TakeVideoActivity
import com.norvetia.muma.view.activity.general.VideoPlayerActivity
import com.norvetia.muma.view.adapter.HorizontalPhotosAdapter
import com.norvetia.muma.view.widget.dialog.LoadDialog
import kotlinx.android.synthetic.main.activity_publish_dynamic.*
import java.io.File

/**
 * 发布动态：文字，最多9张图片，或一段语音，或一段视频；可带话题、位置，可匿名。
 * type: 1 square, 2 topic details (topic given), 3 my universe, 4 tarot share (topic, photo and
 * question given; lockTopic keeps that topic, fromMyTarot only tells where the share began).
 * Only one kind of attachment goes with a talk.
 */
class PublishDynamicActivity : BaseActivity(), SquareContract.View, AnotherContract.View {

    companion object {
        fun start(
            context: Context,
            type: Int,
            topicId: Int = 0,
            topicName: String = "",
            lockTopic: Boolean = false,
            fromMyTarot: Boolean = false,
            photoPath: String = "",
            content: String = ""
        ) {
            // These extras are read back in parseIntent; the content extra is read in initViews
            // instead.
            Intent(context, PublishDynamicActivity::class.java).apply {
                putExtra("type", type)
                putExtra("topicId", topicId)
                putExtra("topicName", topicName)
                putExtra("lockTopic", lockTopic)
                putExtra("photoPath", photoPath)
                putExtra("content", content)
                context.startActivity(this)
            }
        }
    }

    private val squarePresenter by lazy { SquarePresenter() }
    private val anotherPresenter by lazy { AnotherPresenter() }
    private lateinit var loadDialog: LoadDialog
    private lateinit var photoAdapter: HorizontalPhotosAdapter

    /**
     * type is passed unchanged into InsertTalk and is separate from the talkType argument of
     * insertTalk.
     */
    private var type = 1
    private var topicId = 0
    private var topicName = ""
    private var lockTopic = false
    private var location = ""

    // photoList keeps a trailing "" as the add slot while fewer than 9 photos are chosen.
    private val photoList = mutableListOf<String>()
    private var videoPath = ""
    /**
     * Seconds, taken from the recorded file's metadata; 0 when it cannot be read.
     */
    private var videoTime = 0
    private var videoThumb = ""
    /**
     * True only between sending the thumbnail upload and receiving its 10302 reply.
     */
    private var uploadVideoThumb = false
    private var audioPath = ""
    private var audioTime = 0

    override fun parseIntent() {
        super.parseIntent()
        type = intent.getIntExtra("type", 1)
        topicId = intent.getIntExtra("topicId", 0)
        topicName = intent.getStringExtra("topicName") ?: ""
        lockTopic = intent.getBooleanExtra("lockTopic", false)
        // A shared photo starts the list as [path, ""]: one photo plus the add slot, leaving room
        // for 8 more.
        intent.getStringExtra("photoPath")?.let { if (it.isNotEmpty()) photoList.addAll(listOf(it, "")) }
    }

    override fun getLayoutId(): Int = R.layout.activity_publish_dynamic

    override fun onStateChange(state: State) {
    }

    override fun initViews() {
        squarePresenter.attachView(this)
        anotherPresenter.attachView(this)
        ctb.setTitle("发布动态", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }
        ctb.addRightText(2, "发布", 16f) { publish() }
        loadDialog = LoadDialog.init(this).create("loading")

        edit_content.setText(intent.getStringExtra("content") ?: "")
        // Puts the cursor after any preset text.
        edit_content.setSelection(edit_content.text.length)
        tv_topic.text = if (topicName.isNotEmpty()) "#$topicName#" else ""

        // The callback receives the index of the removed photo. Example: in [a, ""], removing a
        // leaves [""] of size 1, so the list is cleared and hidden. With nine photos and no slot,
        // removing one leaves eight, so the add slot is appended again.
        photoAdapter = HorizontalPhotosAdapter(this, photoList, this) {
            photoList.removeAt(it)
            if (photoList.size < 9 && !photoList.contains("")) photoList.add("")
            if (photoList.size == 1) photoList.clear()
            rcv_photo.shouldVisible(photoList.isNotEmpty())
            photoAdapter.notifyDataSetChanged()
        }
        rcv_photo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rcv_photo.adapter = photoAdapter
        rcv_photo.shouldVisible(photoList.isNotEmpty())

        // The first lambda receives a finished recording's path and duration in the panel's units;
        // the second clears them when the recording is dropped.
        audioPanel.create(this, { path, duration ->
            audioPath = path
            audioTime = duration
        }, {
            audioPath = ""
            audioTime = 0
        })

        addClickEvent()
    }

    private fun addClickEvent() {
        tv_pick_photo.setOnClickListener {
            // The picker limit counts real photos only. With [a, b, ""] the size is 3, so 9 - (3 -
            // 1) = 7 more may be chosen. A full list of 9 has no "" slot, so nothing opens.
            if (checkOnly("photo") && (photoList.isEmpty() || photoList.contains(""))) ImagePickerActivity.start(this, 6001, if (photoList.isEmpty()) 9 else 9 - (photoList.size - 1))
        }
        tv_take_photo.setOnClickListener {
            if (checkOnly("photo") && (photoList.isEmpty() || photoList.contains(""))) {
                withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    TakePhotoActivity.start(this, 3001)
                }
            }
        }
        tv_take_video.setOnClickListener {
            if (checkOnly("video")) {
                withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    TakeVideoActivity.start(this, 7001)
                }
            }
        }
        tv_record_audio.setOnClickListener {
            if (checkOnly("audio")) {
                withPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    // Toggles the recording panel; the recording itself is reported through the
                    // callbacks given to audioPanel.create.
                    audioPanel.shouldVisible(audioPanel.visibility != android.view.View.VISIBLE)
                }
            }
        }
        iv_video_thumb.setOnClickListener { VideoPlayerActivity.start(this, videoPath) }
        // Clearing the video lets another attachment kind pass checkOnly again.
        iv_item_delete_flag.setOnClickListener {
            videoPath = ""
            videoTime = 0
            ll_video_container.gone()
        }
        rl_item_topic.setOnClickListener {
            // A locked topic, as in the tarot share, cannot be changed here.
            if (!lockTopic) TopicSquareActivity.startActivityForResult(this, 8001)
        }
        rl_item_location.setOnClickListener {
            withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) {
                LocationActivity.start(this, 9001)
            }
        }
    }

    /**
     * True when no attachment of another kind is present; otherwise tells the user.
     */
    private fun checkOnly(kind: String): Boolean {
        val photos = photoList.isNotEmpty()
        val video = videoPath.isNotEmpty()
        val audio = audioPath.isNotEmpty()
        // Only the other two kinds count, so adding photos to existing photos passes. Any kind
        // other than "photo" or "video" is checked as audio.
        val other = when (kind) {
            "photo" -> video || audio
            "video" -> photos || audio
            else -> photos || video
        }
        if (other) toast("图片、语音、视频只能选择一种")
        return !other
    }

    private fun withPermissions(vararg permissions: String, granted: () -> Unit) {
        requestRuntimePermissions(arrayOf(*permissions), object : GrantedResult() {
            override fun onGranted(context: Context) {
                granted()
            }
        })
    }

    private fun publish() {
        // Drops the "" add slot, leaving only real paths.
        val photos = photoList.filter { it.isNotEmpty() }
        // Whitespace-only text is refused only when no attachment exists either.
        if (edit_content.text.toString().trim().isEmpty() && photos.isEmpty() && videoPath.isEmpty() && audioPath.isEmpty()) {
            toast("请输入内容")
            return
        }
        loadDialog.show()
        when {
            // The case order picks one attachment: photos before video, and video before audio.
            photos.isNotEmpty() -> anotherPresenter.uploadFilesByUser(photos.toMutableList())
            videoPath.isNotEmpty() -> {
                // The thumbnail goes first; the first 10302 reply is read as its address.
                uploadVideoThumb = true
                anotherPresenter.uploadFileByUser(FileImp.saveBitmapToFile(BitmapUtils.getVideoThumb(videoPath)))
            }
            audioPath.isNotEmpty() -> anotherPresenter.uploadFileByUser(audioPath)
            else -> insertTalk(4, listOf())
        }
    }

    /**
     * talkType: 1 voice, 2 images, 3 video, 4 text only.
     */
    private fun insertTalk(talkType: Int, extList: List<InsertTalk.TalkExt>) {
        // The nickname fills two fields of TalkInfo, and both topic fields go as null when no
        // topic is set.
        val nickName = Preferences.getUserNickName()
        val talk = InsertTalk.TalkInfo(
            if (cb_anon.isChecked) 1 else 0,
            edit_content.text.toString(),
            Preferences.getUserAvatar(),
            location,
            Preferences.getUserPhone(),
            nickName,
            nickName,
            if (topicId != 0) topicId.toString() else null,
            if (topicId != 0) topicName else null,
            talkType.toString(),
            Preferences.getInt("key_userid", 0).toString()
        )
        // The server's answer comes back to success as 10100.
        squarePresenter.insertTalk(InsertTalk(talk, extList, type))
    }

    override fun success(type: Int, data: Any) {
        when (type) {
            // 批量图片上传
            10303 -> insertTalk(2, (data as List<UploadFilesWrapper.UploadFileInfo>).map { InsertTalk.TalkExt(it.url, 0, "") })
            // 单个文件上传：视频缩略图、视频或语音
            10302 -> {
                // Under this reply code the presenter's data is the uploaded file's address.
                val url = data as String
                when {
                    // The order of these cases matters. uploadVideoThumb must be tested before
                    // videoPath, because videoPath is also non-empty while the thumbnail is
                    // uploading.
                    uploadVideoThumb -> {
                        videoThumb = url
                        uploadVideoThumb = false
                        // Second step: the video itself. Its 10302 reply then falls to the
                        // videoPath case, carrying the saved thumbnail address.
                        anotherPresenter.uploadFileByUser(videoPath)
                    }
                    videoPath.isNotEmpty() -> insertTalk(3, listOf(InsertTalk.TalkExt(url, videoTime, videoThumb)))
                    else -> insertTalk(1, listOf(InsertTalk.TalkExt(url, audioTime, "")))
                }
            }
            // 发布成功
            10100 -> {
                loadDialog.dismiss()
                toast("发布成功")
                SquareActionCreator.updateDynamic()
                // Topic feeds are refreshed only when a topic was attached.
                if (topicId != 0) SquareActionCreator.updateTopicDynamic()
                finish()
            }
        }
    }

    override fun error(type: Int, data: Any) {
        // Any failure from either presenter, upload or insert, ends the wait. The chosen
        // attachments stay so the user can publish again.
        loadDialog.dismiss()
        toast(data.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results leave the form unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // 相册（也由图片列表的添加位打开）
            6001 -> data.getStringArrayListExtra("images")?.let { addPhotos(it) }
            // 拍照
            3001 -> data.getStringExtra("imageUrl")?.let { addPhotos(listOf(it)) }
            // 录像
            7001 -> data.getStringExtra("videoUrl")?.let {
                videoPath = it
                val retriever = MediaMetadataRetriever()
                // Duration metadata is in milliseconds, so 12500 becomes 12 seconds; a missing or
                // unreadable value gives 0.
                videoTime = try {
                    retriever.setDataSource(it)
                    (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L).div(1000).toInt()
                } catch (e: Exception) {
                    0
                } finally {
                    // The retriever is released whether reading succeeded or failed.
                    retriever.release()
                }
                ll_video_container.visible()
                Glide.with(this).load(Uri.fromFile(File(it))).apply(RequestOptions().centerCrop()).into(iv_video_thumb)
            }
            // 话题
            8001 -> (data.getSerializableExtra("topic_info") as? TopicInfo)?.let {
                topicId = it.id
                topicName = it.name
                tv_topic.text = "#${it.name}#"
            }
            // 位置；空字符串表示不显示位置
            9001 -> {
                location = data.getStringExtra("data") ?: ""
                tv_location.text = location
            }
        }
    }

    private fun addPhotos(paths: List<String>) {
        // The slot is taken out so new paths follow the real photos and the slot stays last.
        // Example: [a, ""] plus [b, c] gives [a, b, c, ""], and reaching 9 photos leaves no slot.
        photoList.remove("")
        photoList.addAll(paths)
        if (photoList.size < 9) photoList.add("")
        rcv_photo.visible()
        photoAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters attached in initViews are detached here.
        squarePresenter.detachView()
        anotherPresenter.detachView()
    }
}
