/*
 * Shows one comment with its paged replies and a composer for answering the comment, or one of its
 * replies, with text, a recorded clip or up to nine photos. initViews wires the list, the photo
 * strip and the recorder panel, then refreshData asks SquarePresenter for the details. Both
 * presenters answer through success with a numeric type, and that code picks the next step. A send
 * calls insertReply directly for text, or first uploads the clip or the photos through
 * AnotherPresenter, whose 10302 or 10303 result then builds the reply. The 10124 result clears the
 * composer and reloads, while replyBean, audioPath and photoList are shared by the click handlers,
 * the callbacks and every send path.
 */
package com.norvetia.muma.view.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.CommentId
import com.norvetia.muma.data.entity.EvaluateParams
import com.norvetia.muma.data.entity.ReplyParams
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
import com.norvetia.muma.mvp.model.CommentDTO
import com.norvetia.muma.mvp.model.EvaluateDetailsWrapper
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.ReplyBean
import com.norvetia.muma.mvp.model.UploadFilesWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.redux.action.SquareActionCreator
import com.norvetia.muma.utils.KeyboardUtils
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.muma.view.adapter.EvaluateDetailsAdapter
import com.norvetia.muma.view.adapter.HorizontalPhotosAdapter
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_evaluate_details.*

class EvaluateDetailsActivity : BaseActivity(), SquareContract.View, AnotherContract.View {

    companion object {
        /**
         * Opens the screen for one comment; the id travels as the "commentId" extra that
         * parseIntent reads back, which gives 0 when the extra is absent.
         */
        fun start(context: Context,commentId: Int){
            val intent = Intent(context, EvaluateDetailsActivity::class.java)
            intent.putExtra("commentId",commentId)
            context.startActivity(intent)
        }
    }

    override fun onStateChange(state: State) {}

    private lateinit var loadDialog: LoadDialog
    private lateinit var commentDTO: CommentDTO
    // The reply being answered. Null means the next send targets the comment itself; a row tap in
    // the adapter sets it and a successful insert clears it.
    private var replyBean: ReplyBean? = null
    private lateinit var evaluateAdapter: EvaluateDetailsAdapter
    // Count of pages loaded so far. loadData increments it, and refreshData multiplies it by
    // pageSize so one request reloads them all, e.g. 3 pages of 5 reload as page 1 of size 15.
    private var pageNum = 1
    private var pageSize = 5
    // Tells the 10123 branch whether to replace datas and close the refresh header (true) or
    // append and close the load footer (false).
    private var isRefresh = false
    private var commentId = 0
    // Mirrors the soft keyboard state reported by the root-view listener registered in
    // addClickEvent.
    private var ifShowKeyBoard = false
    // Whether the recorder panel should show. While the keyboard is up the panel stays hidden, and
    // this value is applied when the keyboard closes.
    private var ifShowAudio = false
    // Path of the recorded clip. Non-empty means a clip is pending, which blocks picking photos
    // and routes a send through uploadFileByUser.
    private var audioPath = ""
    private var audioTime = 0
    private lateinit var loadView: CommonTextLoadView
    // Paging info from the latest 10123 result; loadData reads its isLastPage.
    private lateinit var pages:Pages<ReplyBean>
    // Backing list handed to evaluateAdapter; it is changed in place and then the adapter is
    // notified.
    private val datas = mutableListOf<ReplyBean>()
    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }
    private val anotherPresenter: AnotherPresenter by lazy { AnotherPresenter() }

    // Chosen image paths plus a trailing "" entry that acts as the add slot whenever fewer than
    // nine entries are present, e.g. three photos give four entries. An empty list means no
    // photos.
    private val photoList = mutableListOf<String>()
    private lateinit var photoAdapter: HorizontalPhotosAdapter

    // Dispatches presenter results by type code. Each branch casts data to the type it expects, so
    // a payload of another type throws ClassCastException.
    override fun success(type: Int, data: Any) {
        when(type){
            10123->{
                data as EvaluateDetailsWrapper.EvaluateDetails
                pages = data.pageInfo
                // A load-more page is appended, while a refresh replaces the list, because
                // refreshData requests every loaded page at once.
                if (!isRefresh) datas.addAll(data.pageInfo.list)
                else {
                    datas.clear()
                    datas.addAll(data.pageInfo.list)
                }
                evaluateAdapter.notifyDataSetChanged()
                commentDTO = data.commentDTO
                // Header votes send VoteInfo with 2 as the first value, while row votes in
                // initViews send 3; the user id comes from Preferences with 0 as the default.
                evaluateAdapter.renderCommentDetails(data.commentDTO){
                    id,vote-> squarePresenter.insertVote(VoteParams(VoteParams.VoteInfo(2,vote.toString(),
                        Preferences.getInt("key_userid", 0)!!.toString(),id.toString())))
                }
                // With no reply selected, the hint addresses the comment author.
                edit_content.hint = "回复"+ commentDTO.comment.fromNickName
                if (isRefresh)rcv.onRefreshComplete("",0)
                else rcv.onLoadComplete("",0)
            }
            10124->{
                data as GeneralWrapper
                // Runs after insertReply succeeds. It closes the dialog that verifyAndSend opened
                // and resets the clip, photos, text, icons and recorder panel, so the next send
                // starts empty.
                loadDialog.dismiss()
                audioPath = ""
                audioTime = 0
                photoList.clear()
                photoAdapter.notifyDataSetChanged()
                gone(rcv_photo)
                edit_content.setText("")
                iv_audio.setImageResource(R.drawable.icon_audio)
                iv_photo.setImageResource(R.drawable.icon_photo_or_video)
                shouldVisible(circle_red_small,false)
                audioPanel.reset()
                gone(audioPanel)
                ifShowAudio = false
                // Reloads all loaded pages so the new reply shows. replyBean is cleared
                // afterwards, so the next send targets the comment again.
                refreshData()
                replyBean = null
                edit_content.hint = "回复"+ commentDTO.comment.fromNickName
                SquareActionCreator.updateSingleDynamic()
            }
            10126->{
                data as GeneralWrapper
                // Only dispatches updateEvaluate; this screen's own list is left as it is.
                SquareActionCreator.updateEvaluate()
            }
            10302->{
                // data is the uploaded clip's URL. It becomes a single ReplyExt marked "1" that
                // carries audioTime, and the reply goes out with type "1".
                data as String
                val exts = arrayListOf(
                    ReplyParams.ReplyExt(data, "1", audioTime, "")
                )
                // With no reply selected, this is a type 1 reply to the comment itself, and
                // replyId is the comment id. Otherwise it is a type 2 reply whose replyId
                // and to* fields come from the selected reply's author. In both cases commentId
                // stays the comment id.
                if (replyBean==null){//新的评论回复
                    squarePresenter.insertReply(ReplyParams(ReplyParams.ReplyDetails(
                        commentId = commentDTO.comment.id,
                        content = edit_content.text.toString(),
                        fromIconUrl = Preferences.userAvatar,
                        fromNickName = Preferences.userNickName,
                        fromUid = Preferences.getInt("key_userid", 0)!!.toString(),
                        replyId = commentDTO.comment.id.toString(),
                        replyType = 1,
                        toIconUrl = "",
                        toNickName = "",
                        toUid = 0,
                        type = "1"
                    ),replyExts = exts))
                }else{//回复的回复
                    val rep = replyBean!!.reply
                    squarePresenter.insertReply(ReplyParams(ReplyParams.ReplyDetails(
                        commentId = commentDTO.comment.id,
                        content = edit_content.text.toString(),
                        fromIconUrl = Preferences.userAvatar,
                        fromNickName = Preferences.userNickName,
                        fromUid = Preferences.getInt("key_userid", 0)!!.toString(),
                        replyId = rep.id.toString(),
                        replyType = 2,
                        toIconUrl = rep.fromIconUrl,
                        toNickName = rep.fromNickName,
                        toUid = rep.fromUid,
                        type = "1"
                    ),replyExts = exts))
                }
            }
            10303->{
                // Each uploaded image becomes a ReplyExt marked "2" with a length of 0. The reply
                // goes out with type "2" and picks its target by the same replyBean rule as the
                // audio branch.
                data as MutableList<UploadFilesWrapper.UploadFileInfo>
                val exts = mutableListOf<ReplyParams.ReplyExt>()
                data.forEach{
                    exts.add(ReplyParams.ReplyExt(it.url, "2", 0, ""))
                }
                if (replyBean==null){//新的评论回复
                    squarePresenter.insertReply(ReplyParams(ReplyParams.ReplyDetails(
                        commentId = commentDTO.comment.id,
                        content = edit_content.text.toString(),
                        fromIconUrl = Preferences.userAvatar,
                        fromNickName = Preferences.userNickName,
                        fromUid = Preferences.getInt("key_userid", 0)!!.toString(),
                        replyId = commentDTO.comment.id.toString(),
                        replyType = 1,
                        toIconUrl = "",
                        toNickName = "",
                        toUid = 0,
                        type = "2"
                    ),replyExts = exts))
                }else{//回复的回复：
                    val rep = replyBean!!.reply
                    squarePresenter.insertReply(ReplyParams(ReplyParams.ReplyDetails(
                        commentId = commentDTO.comment.id,
                        content = edit_content.text.toString(),
                        fromIconUrl = Preferences.userAvatar,
                        fromNickName = Preferences.userNickName,
                        fromUid = Preferences.getInt("key_userid", 0)!!.toString(),
                        replyId = rep.id.toString(),
                        replyType = 2,
                        toIconUrl = rep.fromIconUrl,
                        toNickName = rep.fromNickName,
                        toUid = rep.fromUid,
                        type = "2"
                    ),replyExts = exts))
                }
            }
        }
    }

    override fun error(type: Int,data:Any) {}

    // Order matters: the presenters attach before any request, the adapters and panel get their
    // callbacks, and only then does the first load start. The annotation is needed because
    // window.statusBarColor exists only from Lollipop on.
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initViews() {
        window.statusBarColor = Color.WHITE
        squarePresenter.attachView(this)
        anotherPresenter.attachView(this)
        ctb.setTitle("评论详情",16f)
        ctb.addLeftIcon(1,R.drawable.icon_left_back,11 ,20){
            finish()
        }
        // The first callback makes a row's reply the target, opens the keyboard and renames the
        // hint. The second sends a row vote with 3 as the first VoteInfo value.
        evaluateAdapter = EvaluateDetailsAdapter(this,datas,{
            KeyboardUtils.get().openKeyBoard(edit_content)
            replyBean = it
            edit_content.hint = "回复"+it.reply.fromNickName
        },{
            id,vote->squarePresenter.insertVote(VoteParams(VoteParams.VoteInfo(3,vote.toString(),
                Preferences.getInt("key_userid", 0)!!.toString(),id.toString())))
        })
        rcv.run {
            layoutManager = LinearLayoutManager(context)
            adapter = evaluateAdapter
            // Pull-to-refresh reloads every loaded page. Reaching the footer sets isRefresh false,
            // so the next result is appended.
            addRefreshViewCreator(RefreshCreator{
                isRefresh = true
                refreshData()
            })

            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    isRefresh = false
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
            addItemDecoration(SpaceItemDecoration(dp2px(1), 1f, 1, 1))
        }

        // Receives the index of a removed photo. Removing from a full set of nine puts the slot
        // back, e.g. nine photos minus one give eight plus "". If only the slot is left, the strip
        // is emptied and hidden and the icons are restored; [a, b, ""] minus index 0 gives [b,
        // ""], which stays shown.
        photoAdapter = HorizontalPhotosAdapter(this,photoList,this,{
            photoList.removeAt(it)
            if (photoList.size<9&&!photoList.contains("")){
                photoList.add("")
            }
            if (photoList.contains("")&&photoList.size==1){
                photoList.clear()
                gone(rcv_photo)
                shouldVisible(tv_send,verifyIfEnableForSend())
            }
            if (photoList.isEmpty()){
                iv_audio.setImageResource(R.drawable.icon_audio)
                iv_photo.setImageResource(R.drawable.icon_photo_or_video)
            }
            photoAdapter.notifyDataSetChanged()
        })
        rcv_photo.run {
            isFocusableInTouchMode = false
            layoutManager = LinearLayoutManager(context
                ,LinearLayoutManager.HORIZONTAL,false)
            adapter = photoAdapter
        }

        // The first lambda takes a finished clip: it stores path and s, shows the red dot and
        // greys the photo icon, because audio and photos exclude each other. The second lambda
        // clears both values and restores the icons.
        audioPanel.create(this,{ path, s ->
            audioPath = path
            audioTime = s
            ifShowAudio = true
            iv_audio.setImageResource(R.drawable.icon_record_has_audio)
            shouldVisible(circle_red_small,audioPath.isEmpty()==false)
            shouldVisible(tv_send,verifyIfEnableForSend())
            iv_photo.setImageResource(R.drawable.icon_photo_or_video_gray)
        },{
            audioPath = ""
            audioTime = 0
            iv_audio.setImageResource(R.drawable.icon_audio)
            shouldVisible(circle_red_small,false)
            shouldVisible(tv_send,verifyIfEnableForSend())
            iv_photo.setImageResource(R.drawable.icon_photo_or_video)
        })
        // Shown by verifyAndSend and dismissed only in the 10124 branch.
        loadDialog = LoadDialog.init(this).create("loading")
        addClickEvent()
        requestPermission {  }
        // First load: with pageNum at 1, this asks for page 1 with pageSize rows.
        refreshData()
    }

    // Wraps requestRuntimePermissions for RECORD_AUDIO. requested runs only on grant, and a denial
    // only shows a toast saying recording can't be used.
    private fun requestPermission(requested: () -> Unit) {
        requestRuntimePermissions(arrayOf(Manifest.permission.RECORD_AUDIO), object : BaseActivity.GrantedResult() {
            override fun onGranted(context: Context) {
                requested()
            }

            override fun onDenied(context: Context) {
                toast("录制权限未授予，录音功能无法使用")
            }
        })
    }

    // Audio and photos exclude each other: each button checks the other's state and otherwise
    // shows a toast.
    private fun addClickEvent(){
        iv_audio.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Toggles the recorder panel. With the keyboard open it only hides the keyboard,
                // and the close listener at the end of this method then applies ifShowAudio to the
                // panel.
                if (photoList.isEmpty()){
                    ifShowAudio = !ifShowAudio
                    if (ifShowKeyBoard){
                        KeyboardUtils.get().hideKetBoard(edit_content)
                    }else{
                        shouldVisible(audioPanel,ifShowAudio)
                    }
                }else{
                    toast("暂不支持语音 + 图片")
                }
            }
        })
        iv_photo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Opening the picker hides the recorder panel first.
                if (audioPath.isEmpty()){
                    if (ifShowAudio) {
                        ifShowAudio = false
                        shouldVisible(audioPanel,ifShowAudio)
                    }
                    if (photoList.isNotEmpty()){
                        // All nine photos are already chosen (no slot), so the picker is not opened.
                        if (!photoList.contains("")) return
                        // The limit is the number of photos still allowed, e.g. three photos plus
                        // the slot give 9-(4-1)=6.
                        ImagePickerActivity.start(this@EvaluateDetailsActivity,6001,9-(photoList.size-1))
                    }else{
                        ImagePickerActivity.start(this@EvaluateDetailsActivity,6001,9)
                    }
                }else{
                    toast("暂不支持语音 + 图片")
                }
            }
        })

        edit_content.setOnClickListener(object : View.OnClickListener{//点击软键盘，显示
            override fun onClick(view: View?) {
                // Clearing ifShowAudio first keeps the close listener from reopening the panel
                // when the keyboard later goes away.
                ifShowAudio = false
                KeyboardUtils.get().openKeyBoard(edit_content)
            }
        })

        edit_content.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Text alone enables sending. Once the text is cleared, a pending clip or photo
                // still keeps the send button visible.
                if (s!!.isNotEmpty()){
                    visible(tv_send)
                }else{
                    shouldVisible(tv_send,verifyIfEnableForSend())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        tv_send.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                verifyAndSend()
            }
        })

        // When the keyboard opens, the recorder panel hides and the input takes focus. When it
        // closes, the panel comes back only if ifShowAudio is set.
        KeyboardUtils.get().addListenerToRootView(this,openKeyBoardEvent = {
            ifShowKeyBoard = true
            shouldVisible(audioPanel,false)
            setFocus(edit_content,true)
            shouldVisible(circle_red_small,audioPath.isEmpty()==false)
        },closeKeyBoardEvent = {
            ifShowKeyBoard = false
            shouldVisible(audioPanel,ifShowAudio)
            setFocus(edit_content,false)
        })
    }

    // Picks the send path by content: photos come first, then text when no clip is pending, else
    // the clip. Only the text path calls insertReply here, with type "4" and no extensions. The
    // other two upload first and finish in success, reading the typed text at that moment.
    private fun verifyAndSend(){
        if (photoList.isNotEmpty()){
            loadDialog.show()
            if (photoList.contains("")){
                // Drops the trailing slot so only real paths are uploaded.
                anotherPresenter.uploadFilesByUser(photoList.subList(0,photoList.size-1))
            }else {
                anotherPresenter.uploadFilesByUser(photoList)
            }
        }else {
            if (audioPath.isEmpty()){//文字
                loadDialog.show()
                val exts = mutableListOf<ReplyParams.ReplyExt>()
                if (replyBean==null){//新的评论回复
                    squarePresenter.insertReply(ReplyParams(ReplyParams.ReplyDetails(
                        commentId = commentDTO.comment.id,
                        content = edit_content.text.toString(),
                        fromIconUrl = Preferences.userAvatar,
                        fromNickName = Preferences.userNickName,
                        fromUid = Preferences.getInt("key_userid", 0)!!.toString(),
                        replyId = commentDTO.comment.id.toString(),
                        replyType = 1,
                        toIconUrl = "",
                        toNickName = "",
                        toUid = 0,
                        type = "4"
                    ),replyExts = exts))
                }else{//回复的回复
                    val rep = replyBean!!.reply
                    squarePresenter.insertReply(ReplyParams(ReplyParams.ReplyDetails(
                        commentId = commentDTO.comment.id,
                        content = edit_content.text.toString(),
                        fromIconUrl = Preferences.userAvatar,
                        fromNickName = Preferences.userNickName,
                        fromUid = Preferences.getInt("key_userid", 0)!!.toString(),
                        replyId = rep.id.toString(),
                        replyType = 2,
                        toIconUrl = rep.fromIconUrl,
                        toNickName = rep.fromNickName,
                        toUid = rep.fromUid,
                        type = "4"
                    ),replyExts = exts))
                }
            }else{//语音
                loadDialog.show()
                anotherPresenter.uploadFileByUser(audioPath)
            }
        }
    }

    // True when a clip, any photoList entry or some text is present; this decides whether tv_send
    // is shown.
    private fun verifyIfEnableForSend(): Boolean {
        if (audioPath.isNotEmpty()){
            return true
        }else{
            if (photoList.isNotEmpty()){
                return true
            }else{
                if (edit_content.text.toString().isNotEmpty()){
                    return true
                }else{
                    return false
                }
            }
        }
    }

    // Reloads from the start in one request sized to everything loaded so far (pageSize*pageNum
    // rows on page "1"), so the list keeps its length. It also sets isRefresh so the result
    // replaces datas.
    private fun refreshData(){
        isRefresh = true
        squarePresenter.getCommentDetails(EvaluateParams(CommentId(commentId),"1"
            ,pageSize*pageNum,"2",Preferences.getInt("key_userid", 0)!!))
    }

    private fun loadData(){
        // pages is set only by the first 10123 result; until then the load indicator is just
        // closed.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        // Asks for the next page with pageSize rows. On the last page it only shows a toast and
        // closes the footer with 500 passed as the second value.
        if (!pages.isLastPage){
            pageNum += 1
            squarePresenter.getCommentDetails(EvaluateParams(CommentId(commentId),pageNum.toString()
                ,pageSize,"2",Preferences.getInt("key_userid", 0)!!))
        }else{
            toast("没有更多数据")
            rcv.onLoadComplete("",500)
        }
    }

    override fun parseIntent() {
        super.parseIntent()
        commentId = intent.getIntExtra("commentId",0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate_details
    }

    // Merges the picker result for request 6001 into photoList. With existing photos the trailing
    // slot is removed before appending; otherwise the list is reset. A slot is added again while
    // below nine, e.g. [a, b, ""] plus three picks gives [a, b, x, y, z, ""].
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK) {
            exception {
                data?.getStringArrayListExtra("images")?.let {
                    val oldCount = photoList.size
                    if (oldCount > 1) {
                        photoList.removeAt(photoList.size-1)
                        photoList.addAll(it)
                    } else {
                        photoList.clear()
                        photoList.addAll(it)
                    }
                    if (photoList.size<9) {
                        photoList.add("")
                    }
                    if (photoList.size>0) {
                        visible(rcv_photo)
                        photoAdapter.notifyDataSetChanged()
                        // Once photos are present, the audio icon is greyed and the photo icon is
                        // shown as selected.
                        iv_audio.setImageResource(R.drawable.icon_audio_gray)
                        iv_photo.setImageResource(R.drawable.icon_photo_or_video_select)
                    } else {
                        gone(rcv_photo)
                        iv_photo.setImageResource(R.drawable.icon_photo_or_video)
                        if (audioPath.isEmpty()){
                            iv_audio.setImageResource(R.drawable.icon_audio)
                        }else{
                            iv_audio.setImageResource(R.drawable.icon_record_has_audio)
                        }
                    }
                    shouldVisible(tv_send,verifyIfEnableForSend())
                }
            }
        }
    }
}
