/*
 * Collects feedback text, an optional phone or email and picked photos, then submits them through
 * two presenters. If photos are present, anotherPresenter uploads them first. Its success callback
 * of type 10303 turns the returned URLs into a Feedback, which userPresenter sends. Without
 * photos, a FeedBackNoImage is sent directly. Success type 10015 closes the loading dialog and the
 * screen. The adapter, the picker result and the submit step all share photoList, which keeps an
 * empty placeholder entry at its end while it holds fewer than nine items.
 */
package com.norvetia.muma.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.FeedBackNoImage
import com.norvetia.muma.data.entity.Feedback
import com.norvetia.muma.data.entity.ImageUrl
import com.norvetia.muma.data.entity.Suggestion
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.exception
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.UploadFilesWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.view.adapter.PhotosAdapter
import com.norvetia.muma.view.widget.dialog.LoadDialog
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity(), AnotherContract.View, UserContract.View {


    // This is created in initViews and shown on submit, and the 10015 branch dismisses it, so
    // initViews must run before any submit.
    private lateinit var loadDialog: LoadDialog

    private val anotherPresenter by lazy { AnotherPresenter() }
    private val userPresenter by lazy { UserPresenter() }
    private lateinit var photoAdapter: PhotosAdapter
    // This backs PhotosAdapter and is changed in place, so each change is followed by
    // notifyDataSetChanged.
    private val photoList = mutableListOf<String>()


    override fun error(type: Int, data: Any) {

    }

    // Each branch casts data to the type that its result type carries.
    override fun success(type: Int, data: Any) {
        when (type) {
            10015 -> {
                data as String
                loadDialog.dismiss()
                toast(data)
                finish()
            }
            // This is the second step of the photo path, and the text fields are read again here,
            // so the values sent are those present when the upload finishes.
            10303 -> {
                data as MutableList<UploadFilesWrapper.UploadFileInfo>
                //处理图片
                val imageUrls = mutableListOf<ImageUrl>()
                // URLs keep the order in which the upload returned them.
                data.forEach { imageUrls.add(ImageUrl(it.url)) }
                val userEmailOrPhone = edit_phone_or_email.text.toString()
                val from = Preferences.userNickName
                val content = edit_feedback.text.toString()
                val suggestion = Suggestion(userEmailOrPhone, from, content)
                userPresenter.addFeedback(Feedback(imageUrls, suggestion))
            }
        }
    }


    override fun initViews() {
        anotherPresenter.attachView(this)
        userPresenter.attachView(this)
        ctb.setTitle("意见反馈", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }
        ctb.addRightText(2, "提交", 16f) { verifyAndCommit() }
        ctb.setTextColorForTag(2, Color.parseColor("#FF7A80"))
        // The list starts with only the placeholder, so the grid shows a single slot.
        photoList.add("")
        // After a removal the placeholder comes back only if the list is below nine and lacks one.
        // For example, deleting one of nine photos leaves eight photos plus the placeholder.
        photoAdapter = PhotosAdapter(this, photoList, this) { deletePosition ->
            photoList.removeAt(deletePosition)
            if (photoList.size < 9) {
                val addIcon = ""
                if (!photoList.contains(addIcon)) {
                    photoList.add(addIcon)
                }
            }
            photoAdapter.notifyDataSetChanged()
        }
        rcv.apply {
            isFocusableInTouchMode = false
            layoutManager = GridLayoutManager(context, 3)
            adapter = photoAdapter
        }
        loadDialog = LoadDialog.init(this).create("正在提交反馈")
    }


    private fun verifyAndCommit() {
        val content = edit_feedback.text.toString()
        // askInvalid receives conditions and messages as parallel lists, and the callback reports
        // whether any condition held, with its text.
        askInvalid(
            listOf(content.isEmpty()),
            listOf("请输入想要反馈的内容")
        ) { isInvalid, toastText ->
            if (isInvalid) {
                toast(toastText)
            } else {
                loadDialog.show()
                // A size of 1 means the list holds only the placeholder, so this branch runs only
                // when at least one photo exists.
                if (photoList.size > 1) {
                    // This drops the trailing placeholder, so [a, b, c, ""] uploads [a, b, c],
                    // while a list without a placeholder is uploaded whole.
                    if (photoList.contains("")) {
                        anotherPresenter.uploadFilesByUser(photoList.subList(0, photoList.size - 1))
                    } else {
                        anotherPresenter.uploadFilesByUser(photoList)
                    }
                } else {
                    // With no photos, the suggestion is sent at once and no upload step runs.
                    val userEmailOrPhone = edit_phone_or_email.text.toString()
                    val from = Preferences.userNickName
                    val suggestion = Suggestion(userEmailOrPhone, from, content)
                    userPresenter.addFeedback(FeedBackNoImage(suggestion))
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picked paths arrive in the "images" string list extra.
        if (requestCode == 6001) {
            if (resultCode == Activity.RESULT_OK) {
                exception {
                    if (data != null) {
                        val newPhotos = data.getStringArrayListExtra("images")
                        if (newPhotos != null) {
                            // The trailing entry is removed before appending, while a single-entry
                            // list is cleared. For example, [a, ""] plus [b, c] becomes [a, b, c],
                            // and then the placeholder is re-added.
                            if (photoList.size > 1) {
                                photoList.removeAt(photoList.size - 1)
                                photoList.addAll(newPhotos)
                            } else {
                                photoList.clear()
                                photoList.addAll(newPhotos)
                            }
                            // The placeholder is added only while the list is below nine items.
                            if (photoList.size < 9) {
                                photoList.add("")
                            }
                            photoAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    override fun onStateChange(state: State) {

    }
    override fun getLayoutId() = R.layout.activity_feedback


    override fun onDestroy() {
        super.onDestroy()
        // This detaches both presenters that initViews attached.
        userPresenter.detachView()
        anotherPresenter.detachView()
    }

    companion object {
        /**
         * The activity is started with no extras, and all of its input comes from the user and
         * Preferences.
         */
        fun start(context: Context) {
            Intent(context, FeedbackActivity::class.java).apply {
                context.startActivity(this)
            }
        }
    }
}
