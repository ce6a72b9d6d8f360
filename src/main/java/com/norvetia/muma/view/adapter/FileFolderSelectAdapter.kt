/*
 * Shows a picker list of media folders where each row has a thumbnail, a name and a count, and
 * reports the tapped row to a listener. The list has one more row than datas: row 0 shows "所有照片"
 * from datas[0], row 1 is a fixed "所有视频" entry built from videoSrcs, and rows from 2 up show
 * datas[position - 1]. Every row uses the same layout, and each bind attaches a click handler that
 * sends an index, the name and a video flag to folderItemSelectListener.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.norvetia.muma.R
import com.norvetia.muma.data.entity.LocalVideoModel
import com.norvetia.muma.data.entity.PictureFolderModel
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

import java.io.File

/**
 * File：文件夹适配器
 */
class FileFolderSelectAdapter(
        var context: Context,
        var datas: MutableList<PictureFolderModel>,
        var videoSrcs:MutableList<LocalVideoModel>
) : RecyclerView.Adapter<CommonViewHolder>() {
    /**
     * Set by the owner. When it is null, taps on rows do nothing.
     */
    var folderItemSelectListener:OnFolderItemSelectListener? = null
    //加载布局用的
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(
                mInflater.inflate(
                        R.layout.item_pop_window_top,
                        parent,
                        false
                ), viewType
        )
    }

    override fun getItemCount(): Int {
        // The extra row is the fixed video entry at position 1, so three folders give four rows.
        return datas.size + 1
    }

    //列表：图片区域赋值
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val folderName:String
        val pictureNum:String
        when (position) {
            0 ->{
                // Row 0 uses datas[0] for its count and cover, so whatever sits first in datas is
                // shown here as the all-photos entry.
                folderName = "所有照片"
                pictureNum = datas[position].imageUriList.size.toString()
                val model = datas[position]
                if (model.imageUriList.size>0) {
                    // The cover is loaded only when the folder has at least one image, decoded
                    // from the first URI at 50 by 50.
                    holder.setImageUri(R.id.iv_popwindow_top){ _, imageView ->
                        imageView.displayFromLocal(model.imageUriList[0],50,50)
                    }
                }
                holder.itemView.setOnClickListener {
                    // Row 0 reports index 0 with isVideo false, which is the same datas index it
                    // displays.
                    folderItemSelectListener?.onFolderItemSelect(position,folderName,false)
                }
            }
            1 -> {
                folderName = "所有视频"
                // The count is the size of videoSrcs. It is "0" when the list is empty.
                pictureNum = if (!videoSrcs.isEmpty()) videoSrcs.count().toString() else "0"
                holder.setImageUri(R.id.iv_popwindow_top) {_, imageView ->
                    if (!videoSrcs.isEmpty()) {
                        val options = RequestOptions().centerCrop()

                        // Glide loads the first video's file path as a center-cropped cover with a
                        // cross-fade. With no videos, the branch below paints a plain background
                        // instead.
                        Glide.with(context)
                                .load(Uri.fromFile(File(videoSrcs[0].url)))
                                .apply(options)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(imageView)
                    }
                    else {
                        //Set a background color
                        imageView.setBackgroundColor(Color.parseColor("#EFEFEF"))
                    }
                }
                holder.itemView.setOnClickListener {
                    Log.d("AAAA",videoSrcs.toString())
                    // The video row reports index 1 with isVideo true. The listener tells it apart
                    // from folder rows by the flag, not by the index.
                    folderItemSelectListener?.onFolderItemSelect(position,folderName,true)
                }
            }
            else -> {
                // Folder rows are shifted by one to skip the video row. For example, position 3
                // shows datas[2]. folderName must be non-null here or the assertion throws.
                folderName = datas[position - 1].folderName!!
                pictureNum = datas[position - 1].imageUriList.size.toString()
                val model = datas[position - 1]
                if (model.imageUriList.size>0) {
                    holder.setImageUri(R.id.iv_popwindow_top){ _, imageView ->
                        imageView.displayFromLocal(model.imageUriList[0],50,50)
                    }
                }
                holder.itemView.setOnClickListener {
                    // The index sent is the datas index, position - 1, so tapping position 3
                    // reports 2.
                    folderItemSelectListener?.onFolderItemSelect(position-1,folderName,false)
                }
            }
        }

        // Name and count are set after the branch because every case assigns both vals.
        holder.setText(R.id.tv_popwindow_top_name,folderName)
        holder.setText(R.id.tv_popwindow_top_number,pictureNum)
    }

    //文件夹选择监听
    interface OnFolderItemSelectListener {
        /**
         * index is a datas index for folder rows and 1 for the video row. isVideo is true only for
         * the video row.
         */
        fun onFolderItemSelect(index:Int,folderName:String,isVideo:Boolean)
    }


}
