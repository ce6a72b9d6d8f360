/*
 * Lets the user pick up to maxNum local images from device folders, or browse local videos, and
 * returns the chosen image paths to the caller. start() packs maxNum, type, filter and
 * shouldCompress into the intent, and parseIntent reads them back. initViews builds the title bar
 * and two grids, then asks FileSelectActionCreator for the image and video lists. Those lists
 * arrive through onStateChange, which fills the matching grid adapter and rebuilds the folder
 * popup. Adapter callbacks add and remove entries in the cache lists while renderAddView keeps the
 * counter label in step, and onSend hands the cached image list back with RESULT_OK.
 */
package com.norvetia.muma.view.activity.general

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.data.entity.LocalVideoModel
import com.norvetia.muma.data.entity.PictureFolderModel
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.exception
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.md5
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.redux.action.FileSelectActionCreator
import com.norvetia.muma.redux.state.CommonState
import com.norvetia.muma.view.adapter.FileFolderSelectAdapter
import com.norvetia.muma.view.adapter.FileSelectAdapter
import com.norvetia.muma.view.adapter.FileVideoSelectAdapter
import com.norvetia.muma.view.widget.TopPopView
import com.norvetia.uilibrary.DisplayManager
import com.norvetia.uilibrary.toolbar.CommonToolBar
import com.norvetia.uilibrary.toolbar.Style
import kotlinx.android.synthetic.main.activity_file_select.*

import java.io.File

/**
 * Serves as the listener for all three adapters: the folder list in the popup, the image grid and
 * the video grid.
 */
class ImagePickerActivity : BaseActivity(),
        FileFolderSelectAdapter.OnFolderItemSelectListener,
        FileSelectAdapter.OnImageItemSelectListener,
        FileVideoSelectAdapter.OnVideoItemSelectListener {
    private var titleView: ViewGroup? = null
    private var fisAdapter: FileSelectAdapter? = null
    private var fisVideoAdapter: FileVideoSelectAdapter? = null
    private lateinit var fileItemSelectAdapter: FileFolderSelectAdapter
    private var topImg: ImageView? = null
    private var topPop: TopPopView? = null
    /**
     * Tells which grid is showing. onFolderItemSelect sets it, renderAddView reads it to choose
     * the label, and onSend reads it to refuse a send.
     */
    private var isVideo = false
    private var shouldCompress = false
    /**
     * Set to true when the title click shows the popup, and flipped back by the popup's dismiss
     * listener.
     */
    private var isOpen = false
    /**
     * Running rotation of the title arrow in degrees; each roateIcon call animates 180 degrees on
     * from this value.
     */
    private var currentAngle = 0f
    private var maxNum = 9//最大可选择数
    //文件夹属性的列表
    private var imageSrcs: MutableList<PictureFolderModel> = mutableListOf()
    private var videoSrcs: MutableList<LocalVideoModel> = mutableListOf()
    //图片列表
    private var imageSelectSrcs: MutableList<String> = mutableListOf()
    /**
     * The current image selection. It is handed to FileSelectAdapter as the same list object,
     * changed through the add and remove callbacks, and returned by onSend.
     */
    private var cacheSelectedImages: MutableList<String> = mutableListOf()
    /**
     * Paths preselected by the caller through the "filter" extra. They are matched against folder
     * 0 either as given or in their Config.TEMP md5 webp form, and entries starting with "http"
     * are carried over directly.
     */
    private var filterSelectedImages: MutableList<String> = mutableListOf()
    private var videoSelectSrc: MutableList<LocalVideoModel> = mutableListOf()
    private var cacheSelectVideos: MutableList<LocalVideoModel> = mutableListOf()
    private var filterSelectedVideos: MutableList<LocalVideoModel> = mutableListOf()
    private var currentType = -1

    private var mDestinationUri: Uri? = null

    override fun onStateChange(state: State) {
        if (state is CommonState<*>) renderFileState(state)
    }

    /**
     * Runs for every CommonState. After handing the data to the image or video branch, it rebuilds
     * the folder adapter and TopPopView from the current imageSrcs and videoSrcs. The popup height
     * is chosen by exact density match: 2.0 gives 67dp, 2.625 gives 65dp, and any other density
     * gives 50dp.
     */
    private fun renderFileState(state: CommonState<*>) {
        when (state.type) {
            "GET_IMAGE_LIST" -> renderImages(state)
            "GET_VIDEO_LIST" -> renderVideos(state)
        }
        fileItemSelectAdapter = FileFolderSelectAdapter(this, imageSrcs, videoSrcs)
        val topPopHeight = when (DisplayManager.density) {
            2.toFloat() -> dp2px(67)
            2.625.toFloat() -> dp2px(65)
            else -> dp2px(50)
        }
        topPop = TopPopView(this, fileItemSelectAdapter, topPopHeight).apply {
            // Each dismissal turns the arrow a further 180 degrees and flips isOpen. Since the
            // title click set it to true on show, this brings it back to false.
            setOnDismissListener {
                roateIcon(topImg!!)
                isOpen = !isOpen
            }
            setFolderItemSelectListener(this@ImagePickerActivity)
        }
    }

    private fun renderImages(state: CommonState<*>) {
        // Replaces imageSrcs and rebuilds the grid inside a runOnUiThread block, so the adapter
        // and RecyclerView are set on the UI thread; the data is cast to a folder list without a
        // check.
        runOnUiThread {
            exception {
                imageSrcs = state.data as MutableList<PictureFolderModel>
                renderImageAdapter()
            }
        }
    }

    private fun renderImageAdapter() {
        val oldImgUris = mutableListOf<String>()
        imageSrcs[0].imageUriList.forEach {
            if ((filterSelectedImages.contains(it) || filterSelectedImages
                            .contains("${Config.TEMP}/${it.md5()}.webp"))) {
                oldImgUris.add(it)
            }
            imageSelectSrcs.add(it)
        }
        cacheSelectedImages.addAll(oldImgUris)
        cacheSelectedImages.addAll(filterSelectedImages.filter { it.startsWith("http") })
        if (cacheSelectedImages.isNotEmpty()) {
            renderAddView()
        }

        //渲染图片
        fisAdapter = FileSelectAdapter(this, imageSelectSrcs, cacheSelectedImages, maxNum).apply {
            onItemListener = this@ImagePickerActivity
        }
        rv_file_select.setAdapter(fisAdapter)
    }

    private fun renderVideos(state: CommonState<*>) {
        // Only a result of 1 replaces the video list; any other result leaves videoSrcs and the
        // video grid as they were.
        if (state.result == 1) {
            videoSrcs.clear()
            videoSrcs.addAll(state.data as Collection<LocalVideoModel>)
            renderVideoAdapter()
        }
    }
    /**
     * Mirrors renderImageAdapter for videos. Videos are matched only by equality with
     * filterSelectedVideos, and the whole video list feeds a single grid.
     */
    private fun renderVideoAdapter(){
        val oldVideos = mutableListOf<LocalVideoModel>()
        videoSrcs.forEach {
            if (filterSelectedVideos.contains(it)) {
                oldVideos.add(it)
            }
            videoSelectSrc.add(it)
        }
        cacheSelectVideos.addAll(oldVideos)
        if (cacheSelectVideos.isNotEmpty()) {
            renderAddView()
        }
        //渲染视频
        fisVideoAdapter = FileVideoSelectAdapter(this, videoSelectSrc, cacheSelectVideos, 1).apply {
            onItemListener = this@ImagePickerActivity
        }
        rv_file_video_select.setAdapter(fisVideoAdapter)
    }

    /**
     * The defaults 9 and -1 match those in start(). A missing shouldCompress keeps the field's
     * current value, and "filter" is copied only when present.
     */
    override fun parseIntent() {
        intent.run {
            maxNum = getIntExtra("maxNum", 9)
            currentType = getIntExtra("type", -1)
            shouldCompress = getBooleanExtra("shouldCompress", shouldCompress)
            getStringArrayListExtra("filter")?.let{
                filterSelectedImages.addAll(it)
            }
        }

    }

    override fun onItemAdd(url: String) {
        cacheSelectedImages.add(url)
        renderAddView()
    }

    /**
     * Shows a hint when nothing is chosen, otherwise a confirm label with a count. For example, 3
     * images picked with maxNum 9 gives "确定 (3/9)", while the video branch always uses 1 as the
     * limit.
     */
    private fun renderAddView() {
        if (isVideo) {
            if (cacheSelectVideos.isEmpty()) {
                tv_file_select_max_num.text = "一次性最多可选择1个"
            } else {
                tv_file_select_max_num.text = "确定 (${cacheSelectVideos.size}/1)"
            }
        } else {
            if (cacheSelectedImages.isEmpty()) {
                tv_file_select_max_num.text = "一次性最多可选择${maxNum}个"
            } else {
                tv_file_select_max_num.text = "确定 (${cacheSelectedImages.size}/${maxNum})"
            }
        }
    }
    /**
     * Writes the same texts as renderAddView's image branch directly, without checking isVideo.
     */
    override fun onItemRemove(url: String) {
        cacheSelectedImages.remove(url)
        if(cacheSelectedImages.size == 0){
            tv_file_select_max_num.text = "一次性最多可选择${maxNum}个"
        }else {
            tv_file_select_max_num.text = "确定 (${cacheSelectedImages.size}/${maxNum})"
        }
    }
    override fun onReachToMax() {
        toast("当前可选择的图片最多${maxNum}张")
    }
    override fun onVideoItemAdd(model: LocalVideoModel) {
        cacheSelectVideos.add(model)
        renderAddView()
    }

    /**
     * Video counterpart of onItemRemove, writing the video-branch texts with the fixed limit of 1.
     */
    override fun onVideoItemRemove(model: LocalVideoModel) {
        cacheSelectVideos.remove(model)
        if(cacheSelectVideos.size == 0){
            tv_file_select_max_num.text = "一次性最多可选择1个"
        }else {
            tv_file_select_max_num.text = "确定 (${cacheSelectVideos.size}/1)"
        }
    }

    override fun onVideoReachToMax() {
        toast("当前可选择的视频最多1张")
    }

    /**
     * For an image folder, copies that folder's URIs into the list the image adapter already holds
     * and notifies it. For the video entry, it only swaps which grid is visible. Both `!!` calls
     * assume the matching adapter was already built from a state update.
     */
    override fun onFolderItemSelect(index: Int, folderName: String, isVideoFlag: Boolean) {
        if (!isVideoFlag) {
            isVideo = false
            imageSelectSrcs.clear()
            imageSrcs[index].imageUriList.forEach {
                imageSelectSrcs.add(it)
            }
            //渲染图片选择器的图片列表
            rv_file_select.visible()
            rv_file_video_select.gone()
            fisAdapter!!.notifyDataSetChanged()
        } else {
            isVideo = true
            rv_file_select.gone()
            rv_file_video_select.visible()
            fisVideoAdapter!!.notifyDataSetChanged()
        }
        renderAddView()
        titleView!!.findViewById<TextView>(R.id.tv_folder_name).text = folderName
    }

    /**
     * currentAngle advances only when the update listener sees the end value currentAngle + 180.
     * The next call then starts where this one stopped, so 0→180 is followed by 180→360.
     */
    private fun roateIcon(view: View) {
        val animator = ObjectAnimator
                .ofFloat(view, "rotation", currentAngle, currentAngle + 180)
                .setDuration(300)

        animator.addUpdateListener { animation ->
            if (animation.animatedValue == currentAngle + 180) {
                currentAngle += 180
            }
        }
        animator.start()
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        mDestinationUri = Uri.fromFile(File(this@ImagePickerActivity.cacheDir, "cropImage.jpeg"))
        titleView = LayoutInflater.from(this)
                .inflate(
                        R.layout.include_file_select_title,
                        window.decorView as ViewGroup,
                        false
                ) as ViewGroup
        // Relies on the arrow ImageView being the second child of include_file_select_title.
        topImg = titleView!!.getChildAt(1) as ImageView
        // topPop stays null until the first state arrives, so clicks before then do nothing. While
        // open, dismiss() hands the arrow and flag reset to the dismiss listener; while closed,
        // the click rotates the arrow, shows the popup anchored to the title and marks it open.
        titleView!!.setOnClickListener {
            topPop?.apply {
                if (isOpen) {
                    dismiss()
                } else {
                    roateIcon(topImg!!)
                    show(it)
                    isOpen = true
                }
            }
        }
        CommonToolBar.Builder(this)
                .setStatusBarStyle(Style.TRANSPARENT)
                .setBackgroundColor(Color.WHITE)
                .addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                    onBackPressed()
                }.addCustomTitle(titleView!!).apply()
        tv_file_select_max_num.text = "一次性最多可选择${maxNum}个"
        // Both grids get a 50dp bottom margin and a four-column grid layout.
        rv_file_select.layoutParams = (rv_file_select.layoutParams as RelativeLayout.LayoutParams).apply {
            setMargins(0, 0, 0, rv_file_select.context.dp2px(50))
        }
        rv_file_select.layoutManager = GridLayoutManager(this, 4)

        rv_file_video_select.layoutParams = (rv_file_video_select.layoutParams as RelativeLayout.LayoutParams).apply {
            setMargins(0, 0, 0, rv_file_video_select.context.dp2px(50))
        }
        rv_file_video_select.layoutManager = GridLayoutManager(this, 4)

        // Both lists are requested up front; their results come back separately through
        // onStateChange.
        FileSelectActionCreator.getImageList()
        FileSelectActionCreator.getVideoList()
    }

    override fun initVariables() {
    }

    /**
     * Refuses to send in video mode or with an empty selection. Otherwise it returns the selection
     * under "images" with type 2 and closes; the ArrayList cast holds because mutableListOf
     * creates an ArrayList on the JVM.
     */
    fun onSend(view: View) {
        if (isVideo) {
            toast("暂不支持选择视频")
            return
        }
        if (cacheSelectedImages.size < 1) {
            toast("至少选择一张图片")
            return
        }
        val intent = Intent().apply {
            putStringArrayListExtra("images", cacheSelectedImages as ArrayList<String>)
            putExtra("type", 2)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_file_select

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
        /**
         * Starts the picker for a result. Its defaults allow 9 images with no preselection and
         * shouldCompress true, and the result arrives in the caller's onActivityResult under
         * requestCode.
         */
        fun start(ctx: Activity, requestCode: Int,
                  maxNum: Int = 9,
                  type: Int = -1,
                  filter: ArrayList<String> = arrayListOf<String>(),
                  shouldCompress: Boolean = true
        ) {
            val intent = Intent(ctx, ImagePickerActivity::class.java)
            intent.putExtra("maxNum", maxNum)
            intent.putExtra("type",type)
            intent.putStringArrayListExtra("filter", filter)
            intent.putExtra("shouldCompress", shouldCompress)
            ctx.startActivityForResult(intent, requestCode)
        }
    }
}
