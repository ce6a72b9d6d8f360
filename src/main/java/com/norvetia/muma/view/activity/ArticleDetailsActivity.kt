/*
 * Shows one article with its comment list and a bottom composer for posting text, voice or photo
 * comments. The article id and style arrive through the intent. refreshData asks the square
 * presenter for the article and for the user's own comments, and each result comes back through
 * success keyed by an integer type, which fills the shared datas list or updates the vote and
 * collection icons. Media comments go in two stages: files are uploaded through the other
 * presenter first, and the upload result then triggers insertComment. Photos and recorded audio
 * cannot be combined, which the audio and photo click handlers enforce.
 */
package com.norvetia.muma.view.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher

import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.base.BaseUIListener
import com.norvetia.muma.data.entity.CommentBean
import com.norvetia.muma.data.entity.CommentContent
import com.norvetia.muma.data.entity.CommentExt
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.exception
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.setFocus
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.ArticleDetailsWrapper
import com.norvetia.muma.mvp.model.CommentListBean
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.UploadFilesWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.utils.KeyboardUtils
import com.norvetia.muma.utils.ShareUtils
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.muma.view.adapter.EvaluateAdapter
import com.norvetia.muma.view.adapter.HorizontalPhotosAdapter
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.muma.view.widget.dialog.ShareDialog
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import com.sina.weibo.sdk.share.WbShareHandler
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.activity_article_details.*

/**
 * 文章详情页
 */
class ArticleDetailsActivity : BaseActivity(), SquareContract.View, AnotherContract.View {
    // Shown by verifyAndSend before any upload or insert; only the insert-comment result (10121)
    // dismisses it.
    private lateinit var loadDialog: LoadDialog
    private var articleId = 0
    private var style = 0
    private var isRefresh = false
    // Picked image paths for the composer. While it holds fewer than 9 real paths, an empty
    // placeholder entry is kept at the end, so a non-full list holds one more entry than it has
    // photos.
    private val photoList: MutableList<String> = mutableListOf()
    // Local path of the recorded clip; non-empty means a voice comment is pending, which blocks
    // picking photos.
    private var audioPath = ""
    // Whether the audio panel should be open; the keyboard-hidden listener restores the panel from
    // this flag.
    private var ifShowAudio = false
    private var audioTime = 0
    private var ifShowKeyBoard = false//是否显示了键盘

    // Comment pages loaded so far. It is not reset on refresh, so the refresh request asks for
    // pageNum * pageSize items in one page. For example, after paging to 3 with size 5 it fetches
    // 15, and the next load-more asks for page 4 of size 5.
    private var pageNum = 1
    private var pageSize = 5

    // 0 or 1, toggled locally before the request is sent and drawn as the selected state of the
    // bottom praise icon.
    private var voteStatus = 0          //点赞状态
    private var collectionStatus = 0    //收藏状态
    // Ids of the user's own comments, passed to every getCommentList call so the general list
    // leaves them out.
    private var ids = mutableListOf<Int>()
    // Backing list shared with articleAdapter; it is changed in place and then followed by
    // notifyDataSetChanged.
    private var datas: MutableList<CommentListBean> = mutableListOf()

    // Last page result; loadData reads isLastPage from it.
    private lateinit var pages: Pages<CommentListBean>
    private lateinit var articleAdapter: EvaluateAdapter
    private lateinit var photoAdapter: HorizontalPhotosAdapter
    private lateinit var loadView: CommonTextLoadView
    private lateinit var article: ArticleDetailsWrapper.Article


    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }
    private val anotherPresenter: AnotherPresenter by lazy { AnotherPresenter() }

    override fun getLayoutId() = R.layout.activity_article_details

    override fun error(type: Int, data: Any) {
    }

    //分享设置
    var contentUrl: String = ""
    val shareContent = "星河精选文章"
    lateinit var shareHandler: WbShareHandler
    // Dispatches presenter results by type code; the cast in each branch assumes the payload
    // matches that code.
    override fun success(type: Int, data: Any) {
        when (type) {
            //获取文章
            10117 -> {
                article = data as ArticleDetailsWrapper.Article
                // Share link built from the article's own id and style, used by every share option
                // in the toolbar.
                contentUrl = "http://www.article-share.example/index.html#/articleDetails/?id=${article.article.id}&style=${article.article.style}"
                voteStatus = article.voteStatus
                collectionStatus = article.collectionStatus

                //渲染顶部
                articleAdapter.renderArticleDetails(article) { id, voteStatus ->
                    this.voteStatus = voteStatus
                    // Runs when the header's vote control is tapped; the new status is stored
                    // first so the 10118 result can draw it.
                    squarePresenter.updateArticleVote(id, 4, Preferences.getInt("key_userid", 0)!!, voteStatus)
                }

                //渲染底部
                renderBottomPrise()
                renderCollect()
            }
        //    点赞
            10118 -> {
                data as Boolean
                // Redraws from the locally stored voteStatus; the returned Boolean is not read.
                articleAdapter.renderPriseVote(voteStatus)
                renderBottomPrise()
            }
        //    获取评论
            10119 -> {
                pages = data as Pages<CommentListBean>
                if (isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.addAll(pages.list)
                }
                // The page is appended to datas, which after a refresh already starts with the
                // user's own comments.
                articleAdapter.notifyDataSetChanged()
                // Closes whichever indicator started the request; the first load from initViews
                // leaves isRefresh false, so it ends through onLoadComplete.
                if (isRefresh) rcv.onRefreshComplete("", 0) else rcv.onLoadComplete("", 0)
            }
        //    用户自己的评论，其余评论排除这些后再加载
            10120 -> {
                // Follows refreshData: the list is rebuilt starting with the user's own comments,
                // and their ids are recorded before the general list is requested so those
                // comments are not shown twice.
                var comments = data as MutableList<CommentListBean>
                datas.clear()
                datas.addAll(comments)
                comments.forEach {
                    ids.add(it.commentDTO.comment.id)
                }
                // Page 1 with size pageNum * pageSize reloads, in one call, everything the user
                // had already paged through.
                squarePresenter.getCommentList(articleId, 1, pageNum * pageSize, Preferences.getInt("key_userid", 0)!!, 2, 4, ids)
            }
            //    插入评论
            10121 -> {
                data as GeneralWrapper
                // The comment was stored, so every composer input is cleared (audio, photos, text,
                // icons, panel). The article and comments are then reloaded and the composer
                // collapses back to the shadow bar.
                loadDialog.dismiss()
                audioPath = ""
                audioTime = 0
                photoList.clear()
                photoAdapter.notifyDataSetChanged()
                rcv_photo.gone()
                edit_content.setText("")
                iv_audio.setImageResource(R.drawable.icon_audio)
                iv_photo.setImageResource(R.drawable.icon_photo_or_video)
                circle_red_small.shouldVisible(false)
                audioPanel.reset()
                audioPanel.gone()
                refreshData()
                isCloseBottom(true)
            }
        //    插入收藏
            10128 -> {
                data as GeneralWrapper
                renderCollect()
            }
        //    语音上传完成
            10302 -> {
                data as String
                // The uploaded audio result becomes one attachment that carries the recorded
                // duration. The comment text is read from the input now, not when send was tapped.
                var extList = mutableListOf<CommentExt>()
                extList.add(CommentExt("1", data, "", audioTime))
                squarePresenter.insertComment(CommentContent(CommentBean(edit_content.text.toString(), Preferences.getUserAvatar(), Preferences.getUserNickName(), Preferences.getInt("key_userid", 0).toString(), articleId, 4, 1), extList))
            }
        //    图片上传完成
            10303 -> {
                data as MutableList<UploadFilesWrapper.UploadFileInfo>
                // Each uploaded file's url becomes an attachment with duration 0, and the whole
                // batch goes into one comment.
                var extList = mutableListOf<CommentExt>()
                data.forEach {
                    extList.add(CommentExt("2", it.url, "", 0))
                }
                squarePresenter.insertComment(CommentContent(CommentBean(edit_content.text.toString(), Preferences.getUserAvatar(), Preferences.getUserNickName(), Preferences.getInt("key_userid", 0).toString(), articleId, 4, 2), extList))
            }
        }
    }

    override fun initViews() {
        shareHandler = WbShareHandler(this);
        // Prepares the handler used by share option 4.
        shareHandler.registerApp();
        //初始化view
        RichText.initCacheDir(this)
        window.statusBarColor = Color.WHITE
        squarePresenter.attachView(this)
        anotherPresenter.attachView(this)

        //顶部toolbar
        ctb.run {
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
            addRightIcon(2, R.drawable.icon_fenxiang, 18, 18) {
                var shareUtils = ShareUtils()
                // Share options 0 to 4 map to the ShareUtils calls below. All of them use the same
                // title text and contentUrl, so sharing before the 10117 result sends an empty
                // link.
                ShareDialog.init(this.context!!)
                        .create({ }, {
                            when (it) {
                                0 -> {
                                    shareUtils.shareWXForAddress(this@ArticleDetailsActivity, 1, shareContent, "$contentUrl")
                                }
                                1 -> {
                                    shareUtils.shareWXForAddress(this@ArticleDetailsActivity, 0, shareContent, "$contentUrl")
                                }
                                2 -> {
                                    shareUtils.shareQQForAddress(this@ArticleDetailsActivity, 6, shareContent, "$contentUrl", BaseUIListener(this@ArticleDetailsActivity))
                                }
                                3 -> {
                                    shareUtils.shareQQForAddress(this@ArticleDetailsActivity, 1, shareContent, "$contentUrl", BaseUIListener(this@ArticleDetailsActivity))
                                }
                                4 -> {
                                    shareUtils.shareWbForAddress(shareHandler, shareContent, "$contentUrl")
                                }
                            }
                        }, { }, DialogInterface.OnDismissListener { })
            }
        }

        //recycleView
        articleAdapter = EvaluateAdapter(this, 1, datas) { id: Int, articleId: Int ->
            var voteInfo = VoteParams.VoteInfo(2, articleId.toString(), Preferences.getInt("key_userid", 0)!!.toString(), id.toString())
            // Votes on a comment row: the adapter supplies the comment id and article id, and the
            // current user id is read from preferences at tap time.
            squarePresenter.insertVote(VoteParams(voteInfo))
        }
        rcv.run {
            isNestedScrollingEnabled = false

            layoutManager = LinearLayoutManager(context)
            adapter = articleAdapter
            //刷新
            addRefreshViewCreator( RefreshCreator {
                // Pull-to-refresh reloads from the article down; the flag routes the later 10119
                // result to onRefreshComplete.
                isRefresh = true
                refreshData()
            })
            //加载更多
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    // Load-more keeps datas and appends the next page.
                    isRefresh = false
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
            addItemDecoration(SpaceItemDecoration(dp2px(1), 1.0F, 1, 4))
        }
        //照片列表
        photoAdapter = HorizontalPhotosAdapter(this, photoList, this) {
            // Removal callback from the photo strip, given the tapped index.
            photoList.removeAt(it)
            // After a removal there are fewer than 9 real photos, so the placeholder is restored
            // if the list was full. For example, nine photos minus one gives eight photos plus the
            // placeholder.
            if (photoList.size < 9 && !photoList.contains("")) {
                photoList.add("")
            }
            // Only the placeholder left, e.g. [a, ""] after removing a, means no photos. Clearing
            // it makes photoList empty again, which unlocks audio.
            if (photoList.contains("") && photoList.size == 1) {
                photoList.clear()
                rcv_photo.gone()
                tv_send.shouldVisible(verifyIfEnableForSend())
            }
            if (photoList.isEmpty()) {
                iv_audio.setImageResource(R.drawable.icon_audio)
                iv_photo.setImageResource(R.drawable.icon_photo_or_video)
            }

            photoAdapter.notifyDataSetChanged()

        }
        rcv_photo.run {
            isFocusableInTouchMode = false

            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = photoAdapter
        }
        //录音面板
        audioPanel.create(this, { path, time ->
            audioPath = path
            audioTime = time
            ifShowKeyBoard = false
            ifShowAudio = true
            iv_audio.setImageResource(R.drawable.icon_record_has_audio)
            circle_red_small.shouldVisible(audioPath.isNotEmpty())
            tv_send.shouldVisible(verifyIfEnableForSend())
            iv_photo.setImageResource(R.drawable.icon_photo_or_video_gray)
        }, {
            // Recording removed: both icons are restored and the send button is checked again.
            audioPath = ""
            iv_audio.setImageResource(R.drawable.icon_audio)
            circle_red_small.shouldVisible(false)
            tv_send.shouldVisible(verifyIfEnableForSend())
            iv_photo.setImageResource(R.drawable.icon_photo_or_video)
        })

        //权限
        requestPermission {
        }

        //加载框
        loadDialog = LoadDialog.init(this).create("loading")

        //请求数据
        refreshData()

        //点击事件
        addClickEvent()
    }

    // Wraps the base class runtime permission request for RECORD_AUDIO; isRequested runs only on
    // grant.
    private fun requestPermission(isRequested: () -> Unit) {
        requestRuntimePermissions(arrayOf(Manifest.permission.RECORD_AUDIO), object : BaseActivity.GrantedResult() {
            override fun onGranted(context: Context) {
                isRequested()
            }

            override fun onDenied(context: Context) {
                this@ArticleDetailsActivity.toast("录制权限未授予，录音功能无法使用")
            }

        })
    }

    private fun addClickEvent() {
        // Scrolls the comment list to adapter position 2.
        iv_go_evaluate.setOnClickListener { rcv.smoothScrollToPosition(2) }

        //底部评论
        tv_evaluate.setOnClickListener { isCloseBottom(false) }

        //底部点赞
        iv_praise_bottom.setOnClickListener {
            // updateVoteSum receives the status from before the toggle; the icon itself redraws
            // when the 10118 result arrives.
            articleAdapter.updateVoteSum(voteStatus)
            voteStatus = if (voteStatus == 0) 1 else 0
            squarePresenter.updateArticleVote(article.article.id, 4, Preferences.getInt("key_userid", 0)!!, voteStatus)
        }

        //收藏
        iv_collect.setOnClickListener {
            // Toggled before the request; renderCollect runs from the 10128 result.
            collectionStatus = if (collectionStatus == 0) 1 else 0
            squarePresenter.addCollections(article.article.id, 4, collectionStatus)
        }

        //录制
        iv_audio.setOnClickListener {
            // Audio and photos cannot be combined in one comment.
            if (photoList.isNotEmpty()) {
                toast("暂不支持语音 + 图片")
                return@setOnClickListener
            }
            ifShowAudio = !ifShowAudio

            // While the keyboard is up, this only hides it; the keyboard-hidden listener then
            // opens or closes the panel from the new ifShowAudio.
            if (ifShowKeyBoard) KeyboardUtils.get().hideKetBoard(edit_content) else {
                audioPanel.shouldVisible(ifShowAudio)
            }
        }

        //图片
        iv_photo.setOnClickListener {
            if (audioPath.isNotEmpty()) {
                toast("暂不支持语音 + 图片")
                return@setOnClickListener
            }
            if (ifShowAudio) {
                ifShowAudio = false
                audioPanel.shouldVisible(ifShowAudio)
            }
            if (photoList.isNotEmpty()) {
                // A full list (9 photos, no placeholder) cannot take more.
                if (!photoList.contains("")) return@setOnClickListener
                // Remaining slots: with [a, b, c, ""] the size is 4, so the picker allows 9 - 3 =
                // 6 more.
                ImagePickerActivity.start(this, 6001, 9 - (this.photoList.size - 1))
            } else {
                ImagePickerActivity.start(this, 6001, 9)
            }
        }
        //输入框
        edit_content.setOnClickListener {
            ifShowAudio = false
            KeyboardUtils.get().openKeyBoard(edit_content)
        }
        edit_content.addTextChangedListener((object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text alone enables send; when the text is cleared, send stays visible only if
                // audio or photos are pending.
                if (s!!.isNotEmpty()) {
                    tv_send.visible()
                } else {
                    tv_send.shouldVisible(verifyIfEnableForSend())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }))

        //发送
        tv_send.setOnClickListener {
            verifyAndSend()
        }

        //全局监听
        KeyboardUtils.get().addListenerToRootView(this, {
            ifShowKeyBoard = true
            audioPanel.shouldVisible(false)
            edit_content.setFocus(true)
            circle_red_small.shouldVisible(audioPath.isNotEmpty())
        }, {
            ifShowKeyBoard = false
            audioPanel.shouldVisible(ifShowAudio)
            edit_content.setFocus(false)
        })
    }

    // Picks one send path, checking photos first, then audio, then text. The media paths only
    // upload here and finish in the 10303 or 10302 result.
    private fun verifyAndSend() {
        if (photoList.isNotEmpty()) {
            //上传图片
            loadDialog.show()
            if (photoList.contains("")) {
                // Drops the trailing placeholder so only real paths are uploaded.
                anotherPresenter.uploadFilesByUser(photoList.subList(0, photoList.size - 1))
            } else {
                anotherPresenter.uploadFilesByUser(photoList)
            }
        } else if (audioPath.isNotEmpty()) {
            //上传语音
            loadDialog.show()
            anotherPresenter.uploadFileByUser(audioPath)
        } else {
            loadDialog.show()
            var extList = mutableListOf<CommentExt>()
            // A text-only comment goes straight to insertComment with no attachments.
            squarePresenter.insertComment(CommentContent(CommentBean(edit_content.text.toString(), Preferences.getUserAvatar(), Preferences.getUserNickName(), Preferences.getInt("key_userid", 0).toString(), articleId, 4, 4), extList))
        }
    }

    // true shows shadowView and hides bottom_operate; false does the reverse.
    private fun isCloseBottom(boolean: Boolean) {
        shadowView.shouldVisible(boolean)
        bottom_operate.shouldVisible(!boolean)
    }


    private fun renderBottomPrise() {
        iv_praise_bottom.isSelected = voteStatus == 1
    }

    private fun renderCollect() {
        iv_collect.isSelected = collectionStatus == 1
    }

    override fun onStateChange(state: State) {
        if (state is StringState) {
            renderStringState(state)
        }
    }

    private fun renderStringState(state: StringState) {
        // Both state types simply reload through refreshData.
        with(state.type) {
            when (this) {
                "UPDATE_EVALUATE" -> refreshData()
                "UPDATE_DYNAMIC" -> refreshData()
            }
        }
    }

    override fun parseIntent() {
        super.parseIntent()
        // Missing extras default to 0.
        articleId = intent.getIntExtra("articleId", 0)
        style = intent.getIntExtra("style", 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches both presenters attached in initViews; RichText.recycle pairs with initCacheDir
        // there.
        squarePresenter.detachView()
        anotherPresenter.detachView()
        RichText.recycle()
    }

    companion object {
        /**
         * Launcher for this screen; the extra keys must match those read in parseIntent.
         */
        fun start(context: Context, articleId: Int, style: Int) {
            var intent = Intent(context, ArticleDetailsActivity::class.java)
            intent.putExtra("articleId", articleId)
            intent.putExtra("style", style)
            context.startActivity(intent)
        }
    }

    //====================选择图片==================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6001 is the request code passed to ImagePickerActivity.start.
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK) {
            exception {
                data?.getStringArrayListExtra("images")?.run {
                    // A size above 1 means existing photos plus the placeholder: the placeholder
                    // is dropped and the picked paths are appended, e.g. [a, ""] plus [b, c] gives
                    // [a, b, c]. Otherwise the list restarts from the picked paths alone.
                    if (photoList.size > 1) {
                        photoList.removeAt(photoList.size - 1)
                        photoList.addAll(this)
                    } else {
                        photoList.clear()
                        photoList.addAll(this)
                    }
                    // Re-adds the placeholder unless the strip now holds 9 photos.
                    if (photoList.size < 9) photoList.add("")

                    if (photoList.size > 0) {
                        rcv_photo.visible()
                        photoAdapter.notifyDataSetChanged()

                        // With photos present, audio is greyed out because the two cannot be
                        // combined.
                        iv_audio.setImageResource(R.drawable.icon_audio_gray)
                        iv_photo.setImageResource(R.drawable.icon_photo_or_video_select)
                    } else {
                        rcv_photo.gone()
                        iv_photo.setImageResource(R.drawable.icon_photo_or_video)
                        if (audioPath.isEmpty()) {
                            iv_audio.setImageResource(R.drawable.icon_audio)
                        } else {
                            iv_audio.setImageResource(R.drawable.icon_record_has_audio)
                        }
                    }
                    tv_send.shouldVisible(verifyIfEnableForSend())
                }
            }
        }
    }

    private fun refreshData() {
        // Two separate requests; the second one leads on to getCommentList from the 10120 result.
        squarePresenter.getArticleDetails(articleId, style, Preferences.getInt("key_userid", 0)!!)
        squarePresenter.getCommentListByUser(articleId, Preferences.getInt("key_userid", 0)!!, 2, 4)
    }

    private fun loadData() {
        // pages is set only by the first 10119 result; until then the load indicator is just
        // closed.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        // Example: with pageNum 2 and more pages left, this requests page 3 of size 5, still
        // excluding ids.
        if (!pages.isLastPage) {
            pageNum++
            squarePresenter.getCommentList(articleId, pageNum, pageSize, Preferences.getInt("key_userid", 0)!!, 2, 4, ids)
        } else {
            toast("没有更多数据")
            rcv.onLoadComplete("", 500)
        }
    }

    // Any pending audio, any photoList entry (the placeholder included) or any typed text enables
    // send.
    private fun verifyIfEnableForSend() = audioPath.isNotEmpty() || photoList.isNotEmpty() || edit_content.text.toString().isNotEmpty()

}
