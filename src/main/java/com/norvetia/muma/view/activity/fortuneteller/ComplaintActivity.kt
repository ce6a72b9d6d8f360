/*
 * Collects a complaint or suggestion for an order and augur, with optional photos, and submits it
 * through two presenters. Pressing submit checks that both text fields are filled, then uploadFile
 * sends any picked photos through AnotherPresenter. The success callback for the upload turns the
 * returned files into URLs and passes them to commit, which sends the report through
 * AugursPresenter. When the report succeeds, the activity sets a refresh flag and closes; any
 * error closes the dialog and shows the message. photoList is shared with PhotosAdapter and ends
 * with an empty-string placeholder while it holds fewer than nine entries.
 */
package com.norvetia.muma.view.activity.fortuneteller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.exception
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.model.CommentExts
import com.norvetia.muma.mvp.model.OrderReport
import com.norvetia.muma.mvp.model.OrderReportBean
import com.norvetia.muma.mvp.model.UploadFilesWrapper
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.adapter.PhotosAdapter
import com.norvetia.muma.view.widget.dialog.LoadDialog
import kotlinx.android.synthetic.main.activity_complaint.*

class ComplaintActivity : BaseActivity(), AnotherContract.View, AugursContract.View {
    // Shown in uploadFile and dismissed only when the report succeeds or an error arrives, so it
    // stays up across both the upload and the report.
    private lateinit var loadingDialog: LoadDialog
    // The same list instance backs PhotosAdapter, so every change here needs notifyDataSetChanged
    // to show up in the grid.
    private val photoList = mutableListOf<String>()
    private lateinit var photoAdapter: PhotosAdapter
    // Filled in parseIntent from the extras that start() puts in, which default to "".
    private var orderId = ""
    private var augurId = ""
    private val anotherPresenter by lazy { AnotherPresenter() }
    private val augursPresenter by lazy { AugursPresenter() }

    override fun success(type: Int, data: Any) {
        when (type) {
            //上传图片成功
            10303 -> {
                (data as List<UploadFilesWrapper.UploadFileInfo>).map { it.url }.toMutableList().apply {
                    commit(this)
                }
            }
            //投诉成功
            10429 -> {
                toast("建议已提交")
                loadingDialog.dismiss()
                // Stores true under key_bill_refresh before the screen closes.
                Preferences.saveBoolean("key_bill_refresh", true)
                finish()
            }
        }
    }

    fun uploadFile() {
        loadingDialog.show()
        // A size of 1 means only the placeholder is there, because every path that adds photos
        // also re-adds the placeholder below nine. For example, three photos plus the placeholder
        // is size 4, so subList(0, 3) uploads just the photos.
        if (photoList.size > 1) {
            if (photoList.contains("")) {
                // Relies on the placeholder always being the last element.
                anotherPresenter.uploadFilesByUser(photoList.subList(0, photoList.size - 1))
            } else {
                anotherPresenter.uploadFilesByUser(photoList)
            }

        } else {
            commit(listOf())
        }
    }

    private fun commit(list: List<String>) {
        val exts = mutableListOf<CommentExts>()
        // Each URL becomes one CommentExts entry, so an empty list sends a report with no
        // attachments.
        if (list.isNotEmpty()) {
            list.forEach {
                exts.add(CommentExts("2", it, "0", ""))
            }
        }
        val orderReport = OrderReport(orderId, augurId, edit_comment.text.toString(), edit_content.text.toString())
        val map = OrderReportBean(orderReport, exts)
        augursPresenter.createOrderReport(map)
    }

    override fun error(type: Int, data: Any) {
        loadingDialog.dismiss()
        toast(data.toString())
    }

    override fun parseIntent() {
        super.parseIntent()
        orderId = intent.getStringExtra("orderId")
        augurId = intent.getStringExtra("augurId")
    }

    override fun initViews() {
        anotherPresenter.attachView(this)
        augursPresenter.attachView(this)
        loadingDialog = LoadDialog.init(this).create("loading...")
        ctb.apply {
            setTitle("投诉建议", 16f);
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
        }
        // Seeds the placeholder so the grid starts with one add cell.
        photoList.add("")
        // Receives the index that was removed. For example, removing one of nine photos leaves
        // eight, and then a placeholder is appended to make nine cells again.
        photoAdapter = PhotosAdapter(this, photoList, this, false) {
            photoList.removeAt(it)
            if (photoList.size < 9 && !photoList.contains("")) {
                photoList.add("")
            }
            photoAdapter.notifyDataSetChanged()
        }
        with(rcv_photo) {
            isFocusableInTouchMode = false
            // Three columns, so nine cells fill three rows.
            layoutManager = GridLayoutManager(context, 3)
            adapter = photoAdapter
        }
        addClickEvent()
    }

    override fun onDestroy() {
        anotherPresenter.detachView()
        augursPresenter.detachView()
        super.onDestroy()
    }

    override fun onStateChange(state: State) {
    }

    override fun getLayoutId(): Int = R.layout.activity_complaint


    private fun addClickEvent() {
        btn_submit.setOnClickListener {
            // Pairs each emptiness check with the message at the same position, and the callback
            // reports whether the input is invalid along with a message to show.
            askInvalid(listOf(
                    edit_comment.text.toString().length == 0,
                    edit_content.text.toString().length == 0
            ), listOf(
                    "请输入投诉/建议内容",
                    "请留下您的手机号或邮箱方便我们与您联系"
            )) { invalid, message ->
                if (invalid) {
                    toast(message)
                } else {
                    uploadFile()
                }
            }
        }
    }

    companion object {
        /**
         * Both ids default to "", so callers can leave either one out.
         */
        fun start(context: Context,
                  orderId: String = "",
                  augurId: String = "") {
            context.startActivity(Intent(context, ComplaintActivity::class.java).apply {
                putExtra("orderId", orderId)
                putExtra("augurId", augurId)
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to request code 6001 with RESULT_OK, and runs inside the exception helper.
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK) {
            exception {
                if (data?.getIntExtra("type", 2) == 2) {
                    data?.getStringArrayListExtra("images")?.apply {
                        // Replaces the trailing placeholder with the new images. For example,
                        // ["a", ""] plus ["b", "c"] becomes ["a", "b", "c"], and then "" is
                        // appended, giving four cells.
                        if (photoList.size > 1) {
                            // drop the trailing placeholder before appending the picked images
                            photoList.removeAt(photoList.size - 1)
                            photoList.addAll(this)
                        } else {
                            photoList.clear()
                            photoList.addAll(this)
                        }

                        // Adds the placeholder back only while there is room below nine entries.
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
