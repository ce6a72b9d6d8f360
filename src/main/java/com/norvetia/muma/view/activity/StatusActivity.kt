/*
 * Shows one status post with its paged comment list, plus a composer for posting a comment with
 * text, a voice recording, up to nine images or one video. Requests go through SquarePresenter and
 * AnotherPresenter, and each reply comes back through success or error with a numeric type that
 * selects the branch to run. A refresh resets paging and reloads the comments and the post.
 * Posting a comment first uploads its attachments; the upload reply then builds and inserts the
 * comment, and a posted comment clears the composer and refreshes again. photoList, audioPath,
 * videoModel and videoThumb are composer state shared by several handlers, and the click handlers
 * refuse audio next to images or video, and images next to audio.
 */
package com.norvetia.muma.view.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.base.BaseUIListener
import com.norvetia.muma.data.entity.CommentBean
import com.norvetia.muma.data.entity.CommentContent
import com.norvetia.muma.data.entity.CommentExt
import com.norvetia.muma.data.entity.LocalVideoModel
import com.norvetia.muma.data.entity.TalkId
import com.norvetia.muma.data.entity.TalkParams
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.exception
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.setFocus
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.CommentListBean
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.Talk
import com.norvetia.muma.mvp.model.UploadFilesWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.redux.action.SquareActionCreator
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.utils.BitmapUtils
import com.norvetia.muma.utils.KeyboardUtils
import com.norvetia.muma.utils.ShareUtils
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.muma.view.activity.general.VideoPlayerActivity
import com.norvetia.muma.view.adapter.EvaluateAdapter
import com.norvetia.muma.view.adapter.HorizontalPhotosAdapter
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import com.sina.weibo.sdk.share.WbShareHandler
import kotlinx.android.synthetic.main.activity_status.*

import java.io.File

/**
 * StatusActivity。
 * 状态详情
 **/
class StatusActivity : BaseActivity(), SquareContract.View, AnotherContract.View, DialogInterface.OnDismissListener {

    /**
     * fields
     * */
    private lateinit var evaluateAdapter: EvaluateAdapter
    /**
     * Set only from the first element of the talk-detail reply. The report click, the follow
     * callback and the 10111 branch read it, and reading it before that reply arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var talk: Talk
    private lateinit var photoAdapter: HorizontalPhotosAdapter
    private lateinit var loadView: CommonTextLoadView           //上拉加载控件
    private lateinit var loadDialog: LoadDialog     //加载框
    /**
     * Last comment page received in the 10119 branch. loadData checks its isLastPage, so a
     * load-more must not run before a first page has arrived.
     */
    private lateinit var pages: Pages<CommentListBean>
    private lateinit var shareHandler: WbShareHandler
    /**
     * Server URL of the uploaded video thumbnail. A non-empty value tells the next single-file
     * upload reply that the file was the video rather than audio. It is cleared only after a
     * comment is posted.
     */
    private var videoThumb = ""
    private var videoModel: LocalVideoModel? = null
    /**
     * Set when a follow action's reply is handled; finish reads it to decide whether to call
     * updateAttention.
     */
    private var isUpdateAttention = false
    /**
     * True for pull-to-refresh and false for load-more; the 10119 branch uses it to choose between
     * onRefreshComplete and onLoadComplete.
     */
    private var isRefresh = false
    /**
     * Tracks the keyboard as reported by the root-view listener. While it is true, the audio
     * button hides the keyboard instead of toggling the panel.
     */
    private var ifShowKeyBoard = false
    /**
     * Whether the audio panel should be shown. The keyboard-hidden callback applies it, so a
     * toggle made while typing takes effect once the keyboard closes.
     */
    private var ifShowAudio = false
    /**
     * Follow value from the 10122 reply. It is passed back to addFollowing when the follow button
     * is pressed.
     */
    private var follow = 0
    /**
     * Share text chosen by post type in the talk-detail branch. It stays empty until that reply
     * arrives, and also for types outside 1 to 4.
     */
    private var shareContent = ""
    /**
     * Current comment page, counted from 1. refreshData resets it to 1, and loadData increments it
     * before each further request.
     */
    private var pageNum = 1
    private var pageSize = 5
    /**
     * Recording length as reported by the audio panel callback, sent unchanged in the audio
     * CommentExt.
     */
    private var audioTime = 0
    /**
     * Local path of the recorded audio. A non-empty value blocks the image picker and makes the
     * send button available.
     */
    private var audioPath = ""

    /**
     * Set by the delete branch just before finish; onPause then stores key_bill_refresh as true.
     */
    var refresh = false //控制是否刷新账单数据


    /**
     * Post id read from the intent, 0 when the extra is missing. The comment, post, report, delete
     * and share requests all use it.
     */
    internal var talkId = 0

    /**
     * delegate
     * */
    internal val squarePresenter: SquarePresenter by lazy {
        SquarePresenter()
    }

    /**
     * Used for the attachment uploads; it is attached and detached alongside squarePresenter.
     */
    private val anotherPresenter: AnotherPresenter by lazy {
        AnotherPresenter()
    }

    /**
     * data
     * */

    private val ids = mutableListOf<Int>()      //评论id集合

    /**
     * Backing list passed to EvaluateAdapter. The reply branches mutate it and then call
     * notifyDataSetChanged.
     */
    private val datas = mutableListOf<CommentListBean>()

    /**
     * Local image paths, followed by an empty-string entry that acts as the add slot while fewer
     * than nine images are chosen. The slot is always added last, which lets verifyAndSend drop it
     * by cutting the final element. Example: three images give four entries.
     */
    private val photoList = mutableListOf<String>() //备选图片


    /**
     * 请求成功回调，按 type 区分具体是哪个请求的返回。
     * */
    override fun success(type: Int, data: Any) {

        // Each branch casts data unchecked, so a type that arrives with a different payload throws
        // ClassCastException.
        when (type) {
            // A follow action replied. The follow state is queried again so the button matches the
            // server, and finish is marked to call updateAttention.
            10111 -> {
                val response = data as GeneralWrapper
                val followed = talk.talk.userId
                val myId = Preferences.getInt("key_userid", 0)!!
                squarePresenter.getIsFollow(followed, myId)
                isUpdateAttention = true

            }

            10119 -> {//评论列表

                val pages = data as Pages<CommentListBean>
                this.pages = pages
                // Both paths append the page. Clearing happens only in the 10120 branch, so on
                // refresh this adds to the list that branch just rebuilt.
                if (!isRefresh) {      //加载
                    datas.addAll(pages.list)
                } else {                    //刷新
                    datas.addAll(pages.list)
                }
                evaluateAdapter.notifyDataSetChanged()
                if (isRefresh) {
                    rcv.onRefreshComplete("", 0L)
                } else {
                    rcv.onLoadComplete("", 0L)

                }
            }

            10120 -> {//评价列表(刷新列表)

                val listData = data as MutableList<CommentListBean>

                // Requests the post itself, so the header and share text are refreshed along with
                // the comments.
                val data = TalkId(talkId)
                val userId = Preferences.getInt("key_userid", 0)!!
                squarePresenter.getTalkById(TalkParams(data,userId.toString()))

                //刷新 清空数据
                datas.clear()
                datas.addAll(listData)
                // ids is rebuilt from the fresh list, so later page requests carry every id
                // already shown.
                ids.clear()

                datas.forEach {
                    ids.add(it.commentDTO.comment.id)
                }
                // Re-requests all pages loaded so far as one page starting at 1. For example,
                // pageNum 3 with pageSize 5 asks for 15 comments; right after refreshData, pageNum
                // is 1, so this is 5.
                val pageNum = this.pageNum * pageSize
                val userIds = Preferences.getInt("key_userid", 0)!!
                squarePresenter.getCommentList(talkId, 1, pageNum, userIds, 2, 5, ids)

            }

            10121 -> { //评价
                val response = data as GeneralWrapper
                // The comment was posted. The dialog opened in verifyAndSend is closed, and the
                // text and every attachment are cleared before refreshing, so the next send starts
                // from an empty composer.
                loadDialog.dismiss()        //加载框消失
                audioPath = ""
                audioTime = 0
                photoList.clear()           //清空图片列表
                photoAdapter.notifyDataSetChanged()
                gone(rcv_photo)
                edit_content.setText("")
                iv_audio.setImageResource(R.drawable.icon_audio)
                iv_photo.setImageResource(R.drawable.icon_photo_or_video)
                shouldVisible(circle_red_small,false)
                audioPanel.reset()
                gone(audioPanel)
                ifShowAudio = false
                videoModel = null           //清空视频
                videoThumb = ""
                gone(ll_video_container)
                //发送成功之后刷新数据
                refreshData()
            }

            10122 -> { //是否关注
                // The value arrives as a Double; for example, 1.0 becomes 1.
                follow = (data as Double).toInt()
                evaluateAdapter.renderFollow(follow)

            }

            10125 -> {//大列表，按状态id查询
                val listData = data as List<Talk>

                Log.d("===talk", "$data " + Preferences.getInt("key_userid", 0))
                // An empty reply leaves talk unset and the header unrendered.
                if (listData.isEmpty()) return
                talk = listData[0]

                // A null content becomes the empty string, so the share text never contains null.
                val content = if (talk.talk.content != null) {
                    talk.talk.content
                } else {
                    ""
                }
                // Only the author sees the delete entry, and its click handler checks this
                // visibility before acting.
                if (talk.talk.userId == Preferences.getInt("key_userid", 0)) {
                    visible(ll_delete_operate)
                }

                if (listData.isNotEmpty()) {

                    // Codes 1 to 4 match the media labels used in the share text and the comment
                    // codes used below. Any other type leaves shareContent as it was.
                    when (talk.talk.type) {
                        1 -> shareContent = "分享：${content}  [语音]"
                        2 -> shareContent = "分享：${content}  [图片]"
                        3 -> shareContent = "分享：${content}  [视频]"
                        4 -> shareContent = "分享：${content}"
                    }
                    // The first callback follows or unfollows using the last known follow value.
                    // The second casts a vote with div 5 for the post, while votes on comments in
                    // initViews use div 2.
                    evaluateAdapter.renderStatusDetails(talk, {//点关注
                        val myId = Preferences.getInt("key_userid", 0)!!
                        squarePresenter.addFollowing(myId, talk.talk.userId, follow)
                    }, { type, id ->
                        val div = 5
                        val data = VoteParams.VoteInfo(div, id.toString(), Preferences.getInt("key_userid", 0)!!.toString(), type.toString())
                        squarePresenter.insertVote(VoteParams(data))
                    })
                    // The author gets the self rendering; for anyone else, the follow state is
                    // queried.
                    if (talk.talk.userId == Preferences.getInt("key_userid", 0)!!) {
                        evaluateAdapter.renderIsSelf(true)
                    } else {
                        val followed = talk.talk.userId
                        val myId = Preferences.getInt("key_userid", 0)!!
                        squarePresenter.getIsFollow(followed, myId)

                    }
                }
            }

            10126 -> {
                val response = data as GeneralWrapper
                SquareActionCreator.updateDynamic()
            }

            //删除动态
            10129 -> {
                val response = data as String // the server's message (SquarePresenter.deleteTalk)
                // refresh is set before finish because onPause reads it once the activity is
                // leaving.
                refresh = true
                finish()

            }

            //单个文件上传返回（视频缩略图、视频或音频）
            10302 -> {
                val url = data as String
                // Single uploads are chained. A video send first uploads the thumbnail with
                // uploadVideoThumb true; this branch stores that URL and uploads the video. The
                // second reply, now with the flag false and videoThumb set, builds the video
                // comment. Audio sends arrive with videoThumb empty.
                if (!uploadVideoThumb) {
                    if (videoThumb.isNotEmpty()) {

                        val ext = mutableListOf<CommentExt>()
                        // videoModel time is divided by 1000 with integer division; for example,
                        // 12500 becomes 12.
                        val duration = videoModel!!.time.toInt()/1000
                        // The first argument is the media code, 3 for video, and it matches the
                        // last CommentBean argument.
                        ext.add(CommentExt(3.toString(),url,videoThumb,duration))
                        val data = CommentBean(edit_content.text.toString(),
                            Preferences.getUserAvatar(),
                            Preferences.getUserNickName(),
                            Preferences.getInt("key_userid",0).toString(),
                            talkId,5,3)

                        squarePresenter.insertComment(CommentContent(data,ext))
                    }else{    //音频不为空
                        val ext = mutableListOf<CommentExt>()
                        ext.add(CommentExt(1.toString(),url,"",audioTime))
                        val data = CommentBean(edit_content.text.toString(),
                            Preferences.getUserAvatar(),
                            Preferences.getUserNickName(),
                            Preferences.getInt("key_userid",0).toString(),
                            talkId,5,1)
                        squarePresenter.insertComment(CommentContent(data,ext))

                    }
                }else{
                    videoThumb = url
                    uploadVideoThumb = false
                    anotherPresenter.uploadFileByUser(videoModel!!.url)
                }
            }



            //批量图片上传成功
            10303 -> {
                // Each uploaded image becomes one CommentExt with code 2, in the order returned,
                // and a single comment is sent for the whole batch.
                val urls = data as List<UploadFilesWrapper.UploadFileInfo>
                val ext = mutableListOf<CommentExt>()

                urls.forEach {
                    val url = it.url
                    ext.add(CommentExt(2.toString(),url,"",0))
                }

                val data = CommentBean(edit_content.text.toString(),
                    Preferences.getUserAvatar(),
                    Preferences.getUserNickName(),
                    Preferences.getInt("key_userid",0).toString(),
                    talkId,5,2)

                squarePresenter.insertComment(CommentContent(data,ext))
            }

        }
    }

    /**
     * True only between sending the thumbnail upload and handling its reply, so the 10302 branch
     * can tell the thumbnail from the video.
     */
    private var uploadVideoThumb = false

    override fun onPause() {
        super.onPause()
        // The preference is written only when a delete succeeded; otherwise it is left untouched.
        if (refresh){
            Preferences.saveBoolean("key_bill_refresh", true)
        }
    }
    /**
     * Only the delete failure is shown to the user; every other error type, including failed
     * uploads, is ignored here.
     */
    override fun error(type: Int, data: Any) {
        if (type == 10129) {
            toast(this, data.toString())
        }
    }

    override fun finish() {
        super.finish()
        // updateAttention runs after super.finish, and only when a follow reply was handled on
        // this screen.
        if (isUpdateAttention){
            SquareActionCreator.updateAttention()
        }
    }

    /**
     * 初始化
     * */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initViews() {
        initPopupWindow()
        // statusBarColor needs API 21, hence the RequiresApi annotation on this method.
        window.statusBarColor = Color.WHITE
        squarePresenter.attachView(this)
        anotherPresenter.attachView(this)
        // The Weibo share handler is registered here once, before any share click can use it.
        shareHandler = WbShareHandler(this)
        shareHandler.registerApp()
        ctb.setTitle("状态详情", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            finish()
        }
        ctb.addRightIcon(2, R.drawable.icon_more_jubao, 24, 18) {
            visible(layout_menu)
        }

        // Votes on comments use div 2, while the post-level vote uses 5.
        evaluateAdapter = EvaluateAdapter(this, 2, datas) { type, id ->
            val div = 2
            val data = VoteParams.VoteInfo(div, id.toString(), Preferences.getInt("key_userid", 0)!!.toString(), type.toString())
            squarePresenter.insertVote(VoteParams(data))
        }


        rcv.layoutManager = LinearLayoutManager(rcv.context)
        rcv.adapter = evaluateAdapter
        // Pull-to-refresh and load-more set isRefresh before requesting, so the 10119 branch
        // completes the matching indicator.
        rcv.addRefreshViewCreator(RefreshCreator {
            isRefresh = true
            refreshData()
        })
        loadView = object : CommonTextLoadView() {
            override fun doLoading() {
                isRefresh = false
                loadData()
            }
        }
        rcv.addLoadViewCreator(loadView)
        rcv.addItemDecoration(SpaceItemDecoration(dp2px(this, 1), 1F, 1, 1))
        rcv.addItemDecoration(SpaceItemDecoration(dp2px(this, 1), 1F, 1, 1))


        // After deleting index it, an add slot is restored if the list has fewer than nine entries
        // and no slot. If only the slot remains, the list is emptied and hidden. Example: [a, b,
        // slot] minus a gives [b, slot]; then removing b leaves [slot], which is cleared. Nine
        // images minus one give eight plus a slot.
        photoAdapter = HorizontalPhotosAdapter(this, photoList, this) {
            photoList.removeAt(it)
            if (photoList.size < 9 && !photoList.contains("")) {

                photoList.add("")
            }
            if (photoList.contains("")) {
                if (photoList.size == 1) {
                    photoList.clear()
                    gone(rcv_photo)
                    shouldVisible(tv_send,verifyIfEnableForSend())
                }
            }
            if (photoList.isEmpty()) {
                iv_audio.setImageResource(R.drawable.icon_audio)
                iv_photo.setImageResource(R.drawable.icon_photo_or_video)
            }
            photoAdapter.notifyDataSetChanged()
        }

        rcv_photo.isFocusableInTouchMode = false
        rcv_photo.layoutManager = LinearLayoutManager(rcv_photo.context, LinearLayoutManager.HORIZONTAL, false)
        rcv_photo.adapter = photoAdapter


        // When a recording finishes, audio becomes the attachment: the image button is greyed and
        // the send button is re-evaluated. The second callback undoes this when the recording is
        // removed.
        audioPanel.create(this, { recodePath, duration ->

            // 录音完成：记录音频路径与时长
            audioPath = recodePath
            audioTime = duration
            ifShowKeyBoard = false
            ifShowAudio = true
            iv_audio.setImageResource(R.drawable.icon_record_has_audio)
            shouldVisible(circle_red_small,audioPath.isNotEmpty())
            shouldVisible(tv_send,verifyIfEnableForSend())
            iv_photo.setImageResource(R.drawable.icon_photo_or_video_gray)

        }, {
            /**
             * 音频已移除回调地址，重制按钮样式。
             * */
            audioPath = ""
            audioTime = 0
            iv_audio.setImageResource(R.drawable.icon_audio)
            shouldVisible(circle_red_small,false)
            shouldVisible(tv_send,verifyIfEnableForSend())
            iv_photo.setImageResource(R.drawable.icon_photo_or_video)
        })


        addClickEvent()
        // Asks for RECORD_AUDIO up front. The granted callback does nothing, and a denial only
        // shows a toast.
        requestPermission {

        }



        // loadDialog must exist before any send, because verifyAndSend shows it and the 10121
        // branch dismisses it.
        loadDialog = LoadDialog.init(this).create("loading")
        refreshData()
    }

    private fun initPopupWindow() {
        layout_menu.setOnClickListener {
            gone(layout_menu)
        }
        ll_report_operate.setOnClickListener {
            ReportActivity.start(this, talkId, 2, Preferences.getInt("key_userid", 0)!!, talk.talk.userId)
            gone(layout_menu)
        }
        // Delete asks for confirmation first; confirming calls deleteTalk with this post's id.
        ll_delete_operate.setOnClickListener {
            if (ll_delete_operate.visibility == View.VISIBLE) {
                gone(layout_menu)

                AlertDialog.Builder(this)
                    .setTitle("确定删除此条动态吗？")
                    .setPositiveButton("确定") { dialog, _ ->

                        squarePresenter.deleteTalk(talkId)
                        dialog.dismiss()
                    }.setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }.create().show()

            }
        }
        tv_save_photo.setOnClickListener {

        }


        val shareUtils = ShareUtils()
        // Children of ll_share_container are bound by index, so their order in the layout decides
        // the share target. A container that is not a LinearLayout gets no listeners.
        val count = if (ll_share_container is LinearLayout) {
            val vg = ll_share_container as LinearLayout
            vg.childCount
        } else {
            0
        }

        for (i in 0 until count) {
            ll_share_container.getChildAt(i).setOnClickListener {
                // Indices 0 and 1 call shareWXForAddress with different scene values, 2 and 3 call
                // shareQQForAddress, and 4 calls shareWbForAddress. Each shares shareContent with
                // a link built from talkId and then closes the menu.
                when (i) {
                    0 -> shareUtils.shareWXForAddress(this, 1, shareContent, "http://www.share.example/h5/index.html#/talkDetails/$talkId")
                    1 -> shareUtils.shareWXForAddress(this, 0, shareContent, "http://www.share.example/h5/index.html#/talkDetails/$talkId")
                    2 -> shareUtils.shareQQForAddress(this, 6, shareContent, "http://www.share.example/h5/index.html#/talkDetails/$talkId", BaseUIListener(this))
                    3 -> shareUtils.shareQQForAddress(this, 1, shareContent, "http://www.share.example/h5/index.html#/talkDetails/$talkId", BaseUIListener(this))
                    4 -> shareUtils.shareWbForAddress(shareHandler, shareContent, "http://www.share.example/h5/index.html#/talkDetails/$talkId")

                }
                gone(layout_menu)
            }
        }
    }

    /**
     * Wraps the runtime request for RECORD_AUDIO; requested runs only when permission is granted.
     */
    private fun requestPermission(requested: () -> Unit) {
        requestRuntimePermissions(arrayOf(Manifest.permission.RECORD_AUDIO), object : GrantedResult() {
            override fun onGranted(context: Context) {
                requested()
            }

            override fun onDenied(context: Context) {
                toast(this@StatusActivity, "录制权限未授予，录音功能无法使用")
            }
        })
    }

    private fun addClickEvent() {

        // Audio toggles only while no image or video is attached. If the keyboard is up, it is
        // hidden and the keyboard-hidden callback then applies the new ifShowAudio; otherwise the
        // panel is toggled at once.
        iv_audio.setOnClickListener {
            if (photoList.isEmpty() && videoModel == null) {
                ifShowAudio = !ifShowAudio
                if (ifShowKeyBoard) {
                    KeyboardUtils.get().hideKetBoard(edit_content)
                } else {
                    shouldVisible(audioPanel,ifShowAudio)
                }
            } else {
                if (photoList.isNotEmpty()){
                    toast(this,"暂不支持图片+语音")
                }else if (videoModel != null){
                    toast(this,"暂不支持视频+语音")

                }
            }
        }

        iv_photo.setOnClickListener {

            // Images are refused while a recording exists; otherwise an open audio panel is closed
            // before the picker starts.
            if (audioPath.isEmpty()) {
                if (ifShowAudio) {
                    ifShowAudio = false
                    shouldVisible(audioPanel,ifShowAudio)
                }

                if (photoList.isNotEmpty()) {
                    // All nine photos are chosen (no add slot), so the picker is not opened.
                    if (!photoList.contains("")) return@setOnClickListener
                    // The picker limit is the number of free places. For example, [a, b, c, slot]
                    // has four entries, so 9 - 3 = 6 more may be picked.
                    ImagePickerActivity.start(this, 6001, 9 - (photoList.size - 1))
                } else {
                    ImagePickerActivity.start(this, 6001, 9)
                }
            } else {
                toast(this, "暂不支持语音 + 图片")
            }
        }

        edit_content.setOnClickListener {
            ifShowAudio = false
            KeyboardUtils.get().openKeyBoard(edit_content)
        }
        edit_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Non-empty text always shows the send button; empty text falls back to the
                // attachment check.
                if (s!!.isNotEmpty()) {
                    visible(tv_send)
                }else{
                    shouldVisible(tv_send,verifyIfEnableForSend())
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        tv_send.setOnClickListener {
            verifyAndSend()
        }

        // Keyboard shown hides the audio panel and focuses the input; keyboard hidden restores the
        // panel when ifShowAudio is set.
        KeyboardUtils.get().addListenerToRootView(this, {
            //键盘显示

            ifShowKeyBoard = true
            shouldVisible(audioPanel,false)
            setFocus(edit_content, true)
            shouldVisible(circle_red_small,audioPath.isNotEmpty())


        }, {

            ifShowKeyBoard = false
            shouldVisible(audioPanel,ifShowAudio)
            setFocus(edit_content, false)//edit_content 失去焦点

        })

        iv_video_thumb.setOnClickListener {
            // videoModel is set whenever this thumbnail is visible, because it is assigned when
            // the container is shown and cleared wherever the container is hidden.
            VideoPlayerActivity.start(this, videoModel!!.url)
        }

        iv_item_delete_flag.setOnClickListener {
            gone(ll_video_container)
            videoModel = null
            shouldVisible(tv_send,verifyIfEnableForSend())
            iv_audio.setImageResource(R.drawable.icon_audio)
            iv_photo.setImageResource(R.drawable.icon_photo_or_video)

        }
    }

    /**
     * Sends the first attachment kind found, checked in this order: images, video, audio, then
     * plain text. Only plain text goes straight to insertComment; every other kind is uploaded
     * first, and the comment is built in the upload reply.
     */
    private fun verifyAndSend() {

        if (photoList.isNotEmpty()) {
            //请求网络上传图片 裁减掉最后一位 ""
            loadDialog.show()
            // The add slot is always the last entry, so cutting the final element uploads only
            // real paths.
            if (photoList.contains("")) {
                anotherPresenter.uploadFilesByUser(photoList.subList(0,photoList.size - 1))
            } else {
                anotherPresenter.uploadFilesByUser(photoList)
            }
        } else if (videoModel != null) {
            loadDialog.show()
            // The flag must be set before the thumbnail upload starts, so its reply is treated as
            // the thumbnail.
            uploadVideoThumb = true
            val thumb = BitmapUtils.getVideoThumb(videoModel!!.url)
            val thumbPath = FileImp.saveBitmapToFile(thumb)
            anotherPresenter.uploadFileByUser(thumbPath)
        } else {
            if (audioPath.isEmpty()) {

                loadDialog.show()
                //直接评价
                val extList = mutableListOf<CommentExt>()
                // Plain text uses comment code 4 with an empty attachment list.
                val data = CommentBean(edit_content.text.toString(),
                    Preferences.getUserAvatar(),
                    Preferences.getUserNickName(),
                    Preferences.getInt("key_userid",0).toString(),
                    talkId,5,4)
                squarePresenter.insertComment(CommentContent(data,extList))

            }else{
                loadDialog.show()

                anotherPresenter.uploadFileByUser(audioPath)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6001 is the request code passed to ImagePickerActivity by iv_photo; results that are not
        // RESULT_OK are ignored.
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK) {
            exception {
                // A missing type extra is treated as images (2).
                val type = data?.getIntExtra("type", 2)
                when (type) {
                    2 -> {
                        data?.getStringArrayListExtra("images")?.let { it ->
                            if (photoList.size > 1) {
                                photoList.remove("")
                                photoList.addAll(it)
                            } else {
                                photoList.clear()
                                photoList.addAll(it)
                            }

                            if (photoList.size < 9) {
                                photoList.add("")
                            }
                            if (photoList.size > 0) {
                                visible(rcv_photo)
                                photoAdapter.notifyDataSetChanged()
                                iv_audio.setImageResource(R.drawable.icon_audio_gray)
                                iv_photo.setImageResource(R.drawable.icon_photo_or_video_select)
                            } else {
                                gone(rcv_photo)
                                iv_photo.setImageResource(R.drawable.icon_photo_or_video)
                                if (audioPath.isEmpty()) {
                                    iv_audio.setImageResource(R.drawable.icon_audio)
                                } else {
                                    iv_audio.setImageResource(R.drawable.icon_record_has_audio)
                                }

                            }
                            //判断是否可发布
                            shouldVisible(tv_send,verifyIfEnableForSend())
                        }
                    }

                    3 -> {
                        data?.let {
                            // The chosen video becomes the attachment, and its local file is shown
                            // as a center-cropped thumbnail with a cross-fade.
                            if (it.getSerializableExtra("video") != null) {
                                videoModel = it.getSerializableExtra("video") as LocalVideoModel
                                visible(ll_video_container)
                                val options = RequestOptions().centerCrop()
                                Glide.with(this)
                                    .load(Uri.fromFile(File(videoModel!!.url)))
                                    .apply(options)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(iv_video_thumb)

                                iv_audio.setImageResource(R.drawable.icon_audio_gray)
                                shouldVisible(tv_send,verifyIfEnableForSend())
                                iv_photo.setImageResource(R.drawable.icon_photo_or_video_select)
                            }
                        }
                    }
                }

            }

        }
    }
    /**
     * 判断是否可发布
     * */

    private fun verifyIfEnableForSend(): Boolean {
        // Sending is allowed when any attachment exists or the text is non-empty.
        if (audioPath.isNotEmpty()){
            return true
        }
        if (photoList.isNotEmpty()){
            return true
        }
        if (videoModel != null){
            return true
        }
        return edit_content.text.toString().isNotEmpty()

    }

    /**
     * Restarts paging at 1 and requests the first comments. It runs on start, after a comment is
     * posted, on pull-to-refresh and for four global state types.
     */
    private fun refreshData() {
        pageNum = 1
        val userId = Preferences.getInt("key_userid", 0)!!
        squarePresenter.getCommentListByUser(talkId, userId, 2, 5)
    }

    /**
     * load data
     * */
    private fun loadData() {
        // Stops once the last Pages reply is the last page; otherwise the next page is requested
        // with the ids already shown.
        if (!pages.isLastPage) {
            pageNum += 1
            val userId = Preferences.getInt("key_userid", 0)!!
            squarePresenter.getCommentList(talkId, pageNum, pageSize, userId, 2, 5, ids)

        } else {
            toast(this, "没有更多数据")
            rcv.onLoadComplete("", 500L)
        }

    }

    /**
     * 实现这个方法解析意图数据。
     * */
    override fun parseIntent() {
        super.parseIntent()
        talkId = intent.getIntExtra("talkId", 0)
    }

    companion object {
        /**
         * context must be non-null; the !! throws NullPointerException otherwise.
         */
        fun start(context: Context?, talkId: Int) {
            with(Intent(context!!, StatusActivity::class.java)) {
                putExtra("talkId", talkId)
                context.startActivity(this)
            }
        }
    }

    /**
     * 处理全局状态的方法。
     * state是所有State的基类
     * */
    override fun onStateChange(state: State) {

        // Only StringState is handled; other states are ignored.
        if (state is StringState) {

            renderStringState(state)
        }

    }

    private fun renderStringState(state: StringState) {
        // All four types simply reload the comments and post; unknown types do nothing.
        when (state.type) {

            "UPDATE_EVALUATE" -> {
                refreshData()
            }

            "UPDATE_SINGLE_DYNAMIC" -> {  //更新动态
                refreshData()
            }

            "UPDATE_ATTENTION" -> {   //更新关注
                refreshData()//重新请求
            }

            "CHANGE_USER_PHOTO" ->{
                refreshData()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // These calls pair with the attachView calls in initViews.
        squarePresenter.detachView()
        anotherPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_status
    }

    override fun onDismiss(dialog: DialogInterface?) {

    }
}
