/*
 * Collects a review for an order (text, three star ratings, a comment type and photos) and submits
 * it through two presenters. Submitting checks the text, shows the loading dialog and either
 * uploads the chosen photos through anotherPresenter or goes straight to commit. Result code 10303
 * in success turns the uploaded file infos into URLs for commit, which sends the evaluation
 * through augursPresenter. Result code 10414 then sets a refresh flag, closes the dialog and
 * finishes. photoList is shared by the adapter, the delete callback, uploadFile and
 * onActivityResult, and keeps a trailing blank entry while it holds fewer than nine items.
 */
package com.norvetia.muma.view.activity.fortuneteller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.util.Log

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.exception
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.CommentEvaluate
import com.norvetia.muma.mvp.model.CommentExts
import com.norvetia.muma.mvp.model.CommentSubmitBean
import com.norvetia.muma.mvp.model.UploadFilesWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.adapter.PhotosAdapter
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.uilibrary.toolbar.CommonToolBar
import kotlinx.android.synthetic.main.activity_comment_submit.*

class CommentSubmitActivity : BaseActivity(), AnotherContract.View, AugursContract.View {
    override fun onStateChange(state: State) {
    }

    // These three keep their defaults until parseIntent copies the launch extras into them; commit
    // sends them with the evaluation.
    private var orderId = ""
    private var augurId = -1
    private var serviceName = ""
    override fun parseIntent() {
        super.parseIntent()
        orderId = intent.getStringExtra("orderId")
        augurId = intent.getIntExtra("augurId", -1)
        serviceName = intent.getStringExtra("serviceName")
    }

    companion object {
        /**
         * Writes the same three extra keys that parseIntent reads, so a key renamed here must be
         * renamed there too.
         */
        fun start(context: Context, orderId: String, augurId: Int, serviceName: String) {
            val intent = Intent(context, CommentSubmitActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("augurId", augurId)
            intent.putExtra("serviceName", serviceName)
            context.startActivity(intent)
        }
    }

    // Starts at 1, so a review sent without tapping any type button goes out as type 1.
    private var commentType = 1 //评价类型（对应 btn_comment_type1~3）
    private lateinit var photoAdapter: PhotosAdapter
    // Holds picked image paths followed by a blank entry while the list is under nine items, so a
    // size of 1 means no real photo has been chosen.
    private val photoList = mutableListOf<String>()
    private lateinit var loadingDialog : LoadDialog
    private val anotherPresenter: AnotherPresenter by lazy { AnotherPresenter() }
    private val augursPresenter: AugursPresenter by lazy { AugursPresenter() }
    override fun getLayoutId() = R.layout.activity_comment_submit

    // Dispatches on the presenter's result code; codes not listed here are ignored.
    override fun success(type: Int, data: Any) {
        when (type) {
            10303 ->{
                // Upload results come back as file infos, and their URLs are passed to commit in
                // the same order.
                val tmpList = data as List<UploadFilesWrapper.UploadFileInfo>
                var strList = mutableListOf<String>()
                for (bmp in tmpList){
                    strList.add(bmp.url)
                }
                commit(strList)
            }
            10414 ->{
                // The flag is stored before finish so it is already saved when this screen closes;
                // the dialog is dismissed first so it does not outlive the activity.
                Preferences.saveBoolean("key_bill_refresh", true)
                toast("评价已提交")
                loadingDialog.dismiss()
                finish()
            }
        }
    }

    override fun error(type: Int, data: Any) {

    }

    // Empty text toasts and returns before the dialog is shown, so nothing is sent.
    private fun uploadFile() {
        val content = edit_comment.text.toString()
        if (content.length == 0) {
            toast("发布内容不能为空")
            return
        }

        loadingDialog.show()
        // A size above 1 means at least one real photo. If the blank is present it is last, so
        // subList drops it; for example ["a","b",""] uploads ["a","b"]. A full list of nine photos
        // has no blank and is uploaded whole. With only the blank, the upload step is skipped.
        if (photoList.size>1){
            if (photoList.contains("")){
                anotherPresenter.uploadFilesByUser(photoList.subList(0, photoList.size - 1))
            }else{
                anotherPresenter.uploadFilesByUser(photoList)
            }
        }else{
            commit(emptyList())
        }
    }

    // Each URL becomes one CommentExts entry. The ratings are taken from the label texts, not the
    // bars, so they carry the whole numbers the rating listeners last wrote.
    private fun commit(strList :List<String>){
        var exts = mutableListOf<CommentExts>()
        if (strList.isNotEmpty()) {
            for (bmp in strList) {
                exts.add(CommentExts("2",bmp, "0", ""))
            }
        }
        var evaluates = CommentEvaluate(orderId,"1",augurId,serviceName,edit_comment.text.toString(),commentType.toString()
                , tv_quality.text.toString(), tv_attitude.text.toString(), tv_speed.text.toString())
        augursPresenter.createEvaluate(CommentSubmitBean(evaluates , exts))
    }

    override fun initViews() {
        // Both presenters are attached before any click can start a request, so their callbacks
        // reach this view.
        anotherPresenter.attachView(this)
        augursPresenter.attachView(this)
        val toolbar = findViewById<CommonToolBar>(R.id.ctb)
        toolbar.setTitle("发表评论", 16F)
        toolbar.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            finish()
        }

        // Seeds the blank entry before the adapter is built, so the grid starts with one cell.
        photoList.add("")
        // Delete callback: removes the tapped position and adds a blank back if none is present
        // and there is room. For example, deleting from nine photos leaves eight and appends a
        // blank, giving nine entries again.
        photoAdapter = PhotosAdapter(this, photoList, this, false) {
            photoList.removeAt(it)
            if (photoList.size < 9 && !photoList.contains("")) {
                photoList.add("")
            }
            photoAdapter.notifyDataSetChanged()
        }
        with(rcv_photo) {
            setFocusableInTouchMode(false)
            layoutManager = GridLayoutManager(context, 3)
            adapter = photoAdapter
        }
        loadingDialog = LoadDialog.init(this).create("正在发布")

        addClickEvent()
    }

    private fun addClickEvent() {
        // The ratings are only logged here; uploadFile and commit do the submitting.
        btn_submit.setOnClickListener {
            val qualityraiting = bar_quality.rating
            val attitudeRating = bar_attitude.rating
            val speedRating = bar_speed.rating
            Log.d("===", "$qualityraiting $attitudeRating $speedRating")
            uploadFile()
        }
        // Ratings below 1 are pushed back to 1. Otherwise the label shows the integer part, so 3.5
        // displays "3". The attitude and speed bars below follow the same rule.
        bar_quality.setOnRatingBarChangeListener { simpleRatingBar, rating, fromUser ->
            if (rating < 1) {
                bar_quality.setRating(1f)
            }else{
                tv_quality.setText(rating.toInt().toString())
            }
        }
        bar_attitude.setOnRatingBarChangeListener { simpleRatingBar, rating, fromUser ->
            if (rating < 1) {
                bar_attitude.setRating(1f)
            }else{
                tv_attitude.setText(rating.toInt().toString())
            }
        }
        bar_speed.setOnRatingBarChangeListener { simpleRatingBar, rating, fromUser ->
            if (rating < 1) {
                bar_speed.setRating(1f)
            }else{
                tv_speed.setText(rating.toInt().toString())
            }
        }
        // Each type handler sets commentType and highlights only its own button with the active
        // colour and selected icon, resetting the other two. The three handlers must stay in step
        // when a type is added or changed.
        btn_comment_type1.setOnClickListener {
            commentType = 1
            btn_comment_type1.setTextColor(resources.getColor(R.color.consult_active))
            btn_comment_type2.setTextColor(resources.getColor(R.color.black))
            btn_comment_type3.setTextColor(resources.getColor(R.color.black))
            btn_comment_type1.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_comment_type1_selected,0,0,0)
            btn_comment_type2.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_comment_type2_unselected,0,0,0)
            btn_comment_type3.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_comment_type3_unselected,0,0,0)
        }
        btn_comment_type2.setOnClickListener {
            commentType = 2
            btn_comment_type1.setTextColor(resources.getColor(R.color.black))
            btn_comment_type2.setTextColor(resources.getColor(R.color.consult_active))
            btn_comment_type3.setTextColor(resources.getColor(R.color.black))
            btn_comment_type1.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_comment_type1_unselected,0,0,0)
            btn_comment_type2.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_comment_type2_selected,0,0,0)
            btn_comment_type3.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_comment_type3_unselected,0,0,0)
        }
        btn_comment_type3.setOnClickListener {
            commentType = 3
            btn_comment_type1.setTextColor(resources.getColor(R.color.black))
            btn_comment_type2.setTextColor(resources.getColor(R.color.black))
            btn_comment_type3.setTextColor(resources.getColor(R.color.consult_active))
            btn_comment_type1.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_comment_type1_unselected,0,0,0)
            btn_comment_type2.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_comment_type2_unselected,0,0,0)
            btn_comment_type3.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_comment_type3_selected,0,0,0)
        }
    }

    override fun onDestroy() {
        // The presenters are detached before super.onDestroy so later results are not delivered to
        // a destroyed view.
        anotherPresenter.detachView()
        augursPresenter.detachView()
        super.onDestroy()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request 6001 with RESULT_OK; a missing "type" extra counts as 2, the only
        // type acted on.
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK) {
            exception {
                val type = data?.getIntExtra("type", 2)
                if (type == 2) {
                    val mImageList = data?.getStringArrayListExtra("images")
                    if (mImageList != null) {
                        // 已有图片时先去掉末尾的占位项再追加
                        if (photoList.size > 1) {
                            photoList.removeAt(photoList.size - 1)
                            photoList.addAll(mImageList)
                        } else {
                            photoList.clear()
                            photoList.addAll(mImageList)
                        }
                        // The blank entry is added back only while there is room for more photos,
                        // matching the rule in the delete callback.
                        if (photoList.size < 9) {
                            photoList.add("")
                        }
                        if (photoList.size > 0) {
                            rcv_photo.visible()
                            photoAdapter.notifyDataSetChanged()
                        } else {
                            rcv_photo.gone()
                        }
                    }
                }
            }
        }
    }

}
